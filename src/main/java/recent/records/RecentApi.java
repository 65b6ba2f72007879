package recent.records;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.mainpage2.bean.MicroRecordData;

import common.network.ApiResult;

import o.b_2;
import o.r.c_2;
import o.r.e_2;
import o.r.f_2;
import o.r.o_2;
import o.r.s;
import o.r.t;

public interface RecentApi {
    String BASE_URL = "http://apps.host.example/";

    @o_2("apis/recent/orderRecord.jspx")
    @e_2
    b_2<Boolean> orderRecordsCall(@c_2("channelList") String channelList);
    @o_2("apis/recent/orderRecord.jspx")
    @e_2
    LiveData<ApiResult<Boolean>> orderRecords(@c_2("channelList") String channelList);

    @o_2("apis/recent/delRecord.jspx")
    @e_2
    b_2<String> deleteRecordCall(@c_2("cataid") String cataid, @c_2("key") String key);
    @o_2("apis/recent/delRecord.jspx")
    @e_2
    LiveData<ApiResult<String>> deleteRecord(@c_2("cataid") String cataid, @c_2("key") String key);

    @o_2("apis/recent/batchDelRecords.jspx")
    @e_2
    b_2<DataModel<String>> batchDeleteRecordsCall(@c_2("delList") String delList);
    @o_2("apis/recent/batchDelRecords.jspx")
    @e_2
    LiveData<ApiResult<DataModel<String>>> batchDeleteRecords(@c_2("delList") String delList);

    @o_2("apis/recent/addCommonUse.jspx")
    @e_2
    b_2<String> addCommonUseCall(@c_2("cataid") String cataid, @c_2("key") String key,
                                 @c_2("content") String content);
    @o_2("apis/recent/addCommonUse.jspx")
    @e_2
    LiveData<ApiResult<String>> addCommonUse(@c_2("cataid") String cataid, @c_2("key") String key,
                                             @c_2("content") String content);
    @o_2("apis/recent/addCommonUse.jspx")
    @e_2
    LiveData<ApiResult<String>> addCommonUseWithTop(@c_2("cataid") String cataid, @c_2("key") String key,
                                                    @c_2("content") String content, @c_2("top") int top);

    @o_2("apis/recent/batchAddCommonUse.jspx")
    @e_2
    b_2<DataModel<String>> batchAddCommonUse(@c_2("addList") String addList);

    @f_2("appInter/getFidApps")
    LiveData<ApiResult<DataModel<MicroRecordData>>> getFidApps(@t("fid") String fid,
                                                               @t("uid") String uid, @t("enc") String enc, @t("dwcode") String dwcode);

    @f_2("api/subject/recommend/disinterest/{resourceKey}")
    LiveData<ApiResult<DataModel<String>>> disinterest(@s("resourceKey") String resourceKey,
                                                       @t("uid") String uid, @t("type") String type, @t("sn") String sn);

}
