/*
 * Groups appointments the same way as BeautyAppointGroupList, then reorders each group so each
 * beautician's items sit together, marking them through flag. getGroups clears both lists first
 * and returns this same instance, so each call replaces the previous result.
 */
package com.obdebex.ui.vo.appoint;

import com.obdebex.constant.AppointSoureceConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ManagerViewAppointGroupList {

    public List<String> groupNames = new LinkedList<>();
    public List<BeautyAppointGroup> list = new LinkedList<>();

    public ManagerViewAppointGroupList getGroups(List<BeautyAppointInfoVO> subList, BeautyAppointGroupList.GroupType type) {
        groupNames.clear();
        list.clear();
        initKey(type);
        for (BeautyAppointInfoVO beautyAppointInfoVO : subList) {
            boolean isContainKey = false;
            String key = "";
            switch (type) {
                case DATE:
                    key = beautyAppointInfoVO.getShortDate();
                    break;

                case SORECE_GROUP:
                    key = AppointSoureceConstant.getDesc(beautyAppointInfoVO.source);
                    break;
            }
            // Reset before grouping so that a flag from an earlier call on the same objects does
            // not carry over.
            beautyAppointInfoVO.flag=0;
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

        // Second pass, per group: items are bucketed by beautyname in input order; the first item
        // for a name keeps flag 0 and later ones get 1. Example: X1, Y1, X2 become X1 flag 0, Y1
        // flag 0, X2 flag 1.
        Map<String, List<BeautyAppointInfoVO>> beauListMap;
        for (BeautyAppointGroup beautyAppointGroup : list) {
             beauListMap = new HashMap<String, List<BeautyAppointInfoVO>>();
            for (BeautyAppointInfoVO beautyInfoVO : beautyAppointGroup.list) {
                //根据beautyName来整理

                List<BeautyAppointInfoVO> info = beauListMap.get(beautyInfoVO.beautyname);
                if (info == null) {

                    //当前美疗师第一次加入
                    info = new ArrayList<>();
                    info.add(beautyInfoVO);
                    beauListMap.put(beautyInfoVO.beautyname, info);
                } else {
                    //当前美疗师不是第一次加入
                    beautyInfoVO.flag = 1;
                    info.add(beautyInfoVO);

                }
            }

            // The group's list is refilled bucket by bucket, so items with the same name become
            // contiguous. Bucket order follows HashMap iteration, not input order, so the result
            // may be X1, X2, Y1 or Y1, X1, X2. A null beautyname forms its own bucket.
            beautyAppointGroup.list.clear();
            Iterator<String> keys = beauListMap.keySet().iterator();
            String keyTmp;
            while(keys.hasNext()){
                keyTmp = keys.next();

                for (BeautyAppointInfoVO info : beauListMap.get(keyTmp)) {
                    beautyAppointGroup.list.add(info);
                }
            }


        }

        return this;
    }

    private void initKey(BeautyAppointGroupList.GroupType type) {
        List<String> names = new ArrayList<>();
        switch (type) {

            case SORECE_GROUP:
                AppointSoureceConstant[] constants = AppointSoureceConstant.values();
                for (AppointSoureceConstant constant : constants) {
                    names.add(constant.desc);
                }
                break;
        }
        // For SORECE_GROUP the pre-created groups keep the source order of the enum; groups that
        // receive no items stay empty through the regroup pass.
        for (String key : names) {
            groupNames.add(key);
            BeautyAppointGroup beautyAppointGroup = new BeautyAppointGroup();
            beautyAppointGroup.key = key;
            beautyAppointGroup.list = new ArrayList<>();
            list.add(beautyAppointGroup);
        }
    }

}
