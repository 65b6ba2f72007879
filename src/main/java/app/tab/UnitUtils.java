/*
 * Helpers over the user's units and classes. One keeps the configured units whose fid matches a
 * unit config of the current account. The other groups classes by school id and drops classes that
 * repeat another class's three group names. Both return an empty collection rather than null for
 * null input.
 */
package app.tab;

import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UnitUtils {

    /**
     * 获取配置单位
     */
    public static List<UserUnitItem> filterConfigUnits(UserUnit userUnit) {
        List<UserUnitItem> configList = userUnit != null ? userUnit.getConfigList() : null;
        List<UserUnitItem> list = new ArrayList<>();
        if (configList == null || configList.isEmpty()) {
            return list;
        }
        // A null list of config infos from the current account is treated as empty, so every unit
        // is then filtered out.
        List<UnitConfigInfo> configFidList = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (configFidList == null) {
            configFidList = new ArrayList<>();
        }
        // Each unit is kept once if any config info shares its fid, and the order of the unit list
        // is preserved.
        for (UserUnitItem e : configList) {
            boolean isInConfig = false;
            for (UnitConfigInfo f : configFidList) {
                if (e.getFid() == f.getFid()) {
                    isInConfig = true;
                    break;
                }
            }
            if (isInConfig) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * 根据单位id分大组
     */
    public static Map<String, List<UserUnitClass>> groupClassesBySchool(List<UserUnitClass> basicClasses) {
        // A LinkedHashMap keeps schools in the order their first class appears.
        Map<String, List<UserUnitClass>> groups = new LinkedHashMap<>();
        if (basicClasses == null) {
            return groups;
        }
        for (UserUnitClass e : basicClasses) {
            String schoolId = e.getSchoolid();
            List<UserUnitClass> list = groups.get(schoolId);
            if (list == null) {
                list = new ArrayList<>();
            }
            boolean alreadyInList = false;
            for (UserUnitClass f : list) {
                // Two classes at the same school count as duplicates when all three group names
                // are equal, nulls included, and the first one seen is kept. Example: A(x,y,z)
                // then B(x,y,z) with one school id gives a list holding only A.
                if (Objects.equals(f.getGroup1Name(), e.getGroup1Name())
                        && Objects.equals(f.getGroup2Name(), e.getGroup2Name())
                        && Objects.equals(f.getGroup3Name(), e.getGroup3Name())) {
                    alreadyInList = true;
                    break;
                }
            }
            if (!alreadyInList) {
                list.add(e);
            }
            if (!list.isEmpty()) {
                groups.put(schoolId, list);
            }
        }

        return groups;
    }
}
