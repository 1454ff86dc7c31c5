package com.obdebex.activity.job.toker;

/**
 * 我要分享：按拓客栏目列出文章，打开后分享（即拓客栏目页）
 */
public class TokerShareActivity extends TokerPlanActivity {
}
