package com.obdebex.fragment.custom;

/**
 * 客户购买记录（按状态：使用中、已完成、已作废、已退款），同卡项列表
 */
public class GoodsListFragment extends CardListFragment {
}
