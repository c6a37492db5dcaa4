/*
 * Trail data access for market activities. Most requests call HttpRequestProxy with a null
 * callback, which returns a RequestResult directly, and wrap that call in Observable.create so it
 * runs on the io scheduler while results arrive on the main thread. The list and relate calls take
 * the action resource from the caller, while assign and member loading use fixed resources. Only
 * the filter request uses the proxy's callback form. Failures in list, assign and member loading
 * go to the presenter's loadError, while the relate call reports them to its listener.
 */
package com.elvania.crm.mvp.market.model.impl;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import com.elvania.crm.mvp.market.model.INewTrailModel;
import com.elvania.crm.mvp.market.presenter.NewTrailPresenter;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewTrailModelImpl implements INewTrailModel {

    /**
     * Receives loadError for failures in list, assign and member loading, so it must be set before
     * those calls are made.
     */
    private NewTrailPresenter mPresenter;

    public NewTrailModelImpl(NewTrailPresenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    @Override
    public void loadData(int pageSize, String pageToken, String sort,
            final onLoadCompleteListener<PageList<TrailInfo>> listener, final Map<String, String> paramsMap, final int action) {
        // The request is built only from paramsMap and action, which choose both the query and the
        // server action.
        Observable.create(new Observable.OnSubscribe<PageList<TrailInfo>>() {
            @Override
            public void call(Subscriber<? super PageList<TrailInfo>> subscriber) {
                // This runs on an io thread because of the subscribeOn below, so the blocking
                // request stays off the main thread.
                handleListReq(subscriber, paramsMap, action);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<PageList<TrailInfo>>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {
                  // The error itself is not forwarded; the presenter decides how to present a
                  // failed load.
                  mPresenter.loadError();
              }

              @Override
              public void onNext(PageList<TrailInfo> trailInfoPageList) {
                  listener.loadComplete(trailInfoPageList);
              }
          });
    }

    /**
     * Runs inside Observable.create on the subscribing thread. It emits the page found in the
     * Result envelope and then always calls onCompleted, even after an error.
     */
    private void handleListReq(Subscriber<? super PageList<TrailInfo>> subscriber, Map<String, String> paramsMap, int action) {
        RequestResult requestResult = HttpRequestProxy
            .getInstance().request(new TypeToken<Result<PageList<TrailInfo>>>() {
            }.getType(), action, paramsMap, null, true);
        // If getResult() returns null, or its data is not a PageList, the resulting exception is
        // routed to onError instead of escaping the io thread.
        try {
            ((Subscriber) subscriber).onNext((PageList) requestResult.getResult().getData());
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
        subscriber.onCompleted();
    }

    @Override
    public void saveRelativeTrailReq(String pageToken, String sort, final int action, final Map<String, String> paramsMap, final onLoadListener<Integer> listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {

            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                handleRelativeReq(subscriber, paramsMap, action);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<Integer>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {
                  if (e instanceof SocketTimeoutException) {
                      // Both branches use code -1. A timeout gets a fixed message, and any other
                      // error gets the throwable's text.
                      listener.loadFail(-1, "请求超时");
                  } else {
                      listener.loadFail(-1, e.toString());
                  }
              }

              @Override
              public void onNext(Integer code) {
                  // This is the raw result code from the server response, and the listener decides
                  // whether it means success.
                  listener.loadComplete(code);
              }
          });
    }

    private void handleRelativeReq(Subscriber<? super Integer> subscriber, Map<String, String> paramsMap, int action) {
        RequestResult requestResult = HttpRequestProxy.getInstance()
            .request(new TypeToken<Result>() {
            }.getType(), action, paramsMap, null, true);

        try {
            // Only the result code is emitted, so a non-success code still arrives through onNext
            // rather than onError.
            subscriber.onNext(requestResult.getResultCode());
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
        subscriber.onCompleted();
    }

    @Override
    public void assignTrailReq(final Map<String, String> paramsMap, final onLoadCompleteListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Assignment always uses its own fixed action resource, unlike the caller-chosen
                // action in the list and relate calls.
                RequestResult requestResult = HttpRequestProxy.getInstance()
                        .request(new TypeToken<Result>() {
                        }.getType(), R.string.action_market_act__trail_assign, paramsMap, null, true);
                try {
                    subscriber.onNext(requestResult.getResultCode());
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in loadData, failures go to the presenter rather than to the
                        // listener.
                        mPresenter.loadError();
                    }

                    @Override
                    public void onNext(Integer integer) {
                        listener.loadComplete(integer);
                    }
                });
    }

    @Override
    public void loadMemberData(final Map<String, String> mLoadMemberParamsMap, final onLoadCompleteListener<List<Employee>> listener) {
        Observable.create(new Observable.OnSubscribe<List<Employee>>() {
            @Override
            public void call(Subscriber<? super List<Employee>> subscriber) {
                // This uses the fixed team-member action resource, and its parameters come
                // entirely from mLoadMemberParamsMap.
                RequestResult requestResult = HttpRequestProxy.getInstance().request(
                        new TypeToken<Result<List<Employee>>>() {
                        }.getType(),
                        R.string.action_market_detail_team_member, mLoadMemberParamsMap, null, true);
                try {
                    ((Subscriber) subscriber).onNext((List) requestResult.getResultData());
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Employee>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mPresenter.loadError();
                    }

                    @Override
                    public void onNext(List<Employee> memberInfos) {
                        listener.loadComplete(memberInfos);
                    }
                });

    }

    @Override
    public void loadFilterData(Map<String, String> map, final onLoadListener<List<CustomItem>> listener) {
        // The callback form runs without Observable.create, and its callbacks report to the
        // listener directly.
        HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<CustomItem>>>() {
                }.getType(), R.string.action_trail_createSearchView,
                map, new SubRequestCallback<List<CustomItem>>() {

                    @Override
                    public void success(List<CustomItem> result) {
                        listener.loadComplete(result);
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        listener.loadFail(errorCode, errorMessage);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        // String.valueOf turns a null message into the text "null", so the
                        // listener always receives a non-null string. The code is always -1 here,
                        // not the HTTP status.
                        listener.loadFail(-1, String.valueOf(error.getMessage()));
                    }
                }, true);

    }
}
