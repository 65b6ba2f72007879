/*
 * Holds the account's unit data and face collection status for the profile screen. The constructor
 * starts one unit request, and refreshUnitData can be called again to repeat it. Each request's
 * LiveData feeds the mediator only until it stops loading. faceCollectionStatus is exposed as
 * MutableLiveData, so holders of the getter can set it.
 */
package com.elnoren.study.settings;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.login.personalInfo.UnitAccountData;

import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import retrofit2.http.GET;

/**
 * The account profile's data: the account's units (loaded at once) and its face collection status.
 */
public class AccountProfileViewModel extends AndroidViewModel {
    interface UnitApi {
        @GET("api/account/units")
        android.arch.lifecycle.LiveData<ApiResult<UnitAccountData>> getUnits();
    }

    private final MediatorLiveData<UnitAccountData> unitData = new MediatorLiveData<>();
    private final MutableLiveData<FaceCollectionStatus> faceCollectionStatus = new MutableLiveData<>();

    public AccountProfileViewModel(@NonNull Application application) {
        super(application);
        refreshUnitData();
    }

    public MediatorLiveData<UnitAccountData> getUnitData() {
        return unitData;
    }

    public MutableLiveData<FaceCollectionStatus> getFaceCollectionStatus() {
        return faceCollectionStatus;
    }

    public void refreshUnitData() {
        android.arch.lifecycle.LiveData<ApiResult<UnitAccountData>> source =
                ApiClient.withBaseUrl("https://passport.example/").create(UnitApi.class).getUnits();
        // The source is detached on its first non-loading result. A finished request therefore
        // stops feeding the mediator, and repeated refreshes do not pile up sources.
        unitData.addSource(source, result -> {
            if (!result.isLoading()) {
                unitData.removeSource(source);
            }
            // A failed result, or one without data, keeps the last units shown rather than
            // clearing them.
            if (result.isSuccess() && result.getData() != null) {
                unitData.setValue(result.getData());
            }
        });
    }
}
