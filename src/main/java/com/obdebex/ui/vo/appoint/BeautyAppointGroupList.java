/*
 * Sorts appointments into named groups, by short date or by source description, keeping groupNames
 * in the same order as the groups. getGroups clears both lists, lets initKey pre-create groups,
 * then files each item into the first group whose key matches, adding a new group when none does.
 * It returns this same instance, so each call overwrites the previous result.
 */
package com.obdebex.ui.vo.appoint;

import com.obdebex.constant.AppointSoureceConstant;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BeautyAppointGroupList {

    public List<String> groupNames = new LinkedList<>();
    public List<BeautyAppointGroup> list = new LinkedList<>();

    public BeautyAppointGroupList getGroups(List<BeautyAppointInfoVO> subList, GroupType type) {
        groupNames.clear();
        list.clear();
        // For SORECE_GROUP this adds one empty group per source constant in enum order, so sources
        // without items still appear; DATE starts with no groups.
        initKey(type);
        for (BeautyAppointInfoVO beautyAppointInfoVO : subList) {
            boolean isContainKey = false;
            // Example for DATE: items on days A, B, A give groups A (two items) and B (one), with
            // groupNames A, B. Items whose date fails to parse share one group with an empty key.
            String key = "";
            switch (type) {
                case DATE:
                    key = beautyAppointInfoVO.getShortDate();
                    break;

                case SORECE_GROUP:
                    key = AppointSoureceConstant.getDesc(beautyAppointInfoVO.source);
                    break;
            }
            // Linear search over the existing groups, so the cost grows with the number of items
            // times the number of groups.
            for (BeautyAppointGroup beautyAppointGroup : list) {
                if (beautyAppointGroup.key.equals(key)) {
                    isContainKey = true;
                    beautyAppointGroup.list.add(beautyAppointInfoVO);
                    break;
                }
            }
            if (!isContainKey) {
                BeautyAppointGroup beautyAppointGroup = new BeautyAppointGroup();
                beautyAppointGroup.key = key;
                beautyAppointGroup.list.add(beautyAppointInfoVO);
                groupNames.add(key);
                list.add(beautyAppointGroup);
            }
        }


        return this;
    }

    private void initKey(GroupType type) {
        List<String> names = new ArrayList<>();
        switch (type) {

            case SORECE_GROUP:
                AppointSoureceConstant[] constants = AppointSoureceConstant.values();
                for (AppointSoureceConstant constant : constants) {
                    names.add(constant.desc);
                }
                break;
        }
        for (String key : names) {
            groupNames.add(key);
            BeautyAppointGroup beautyAppointGroup = new BeautyAppointGroup();
            beautyAppointGroup.key = key;
            beautyAppointGroup.list = new ArrayList<>();
            list.add(beautyAppointGroup);
        }
    }

    public enum GroupType {

        DATE(1, "按日期分组"),

        SORECE_GROUP(1, "按来源");
        public int id;
        public String desc;

        GroupType(int id, String desc) {
            this.id = id;
            this.desc = desc;
        }
    }
}
