// 意见反馈：FeedbackActivity把页面和反馈内容交给本脚本，由脚本提交到服务端（SAVE_FEEDBACK）
function execAsynQueryInfoTask(activity, content) {
    var app = Packages.com.obdebex.apputil.toast.AppContext.getContext();
    var dataMap = new java.util.HashMap();
    dataMap.put("content", content);
    Packages.com.obdebex.utils.network.HttpClientBase.postAsyn(activity, app.getToken(),
        Packages.com.obdebex.constant.beautician.BeauticianCommand.SAVE_FEEDBACK, dataMap,
        new Packages.com.obdebex.utils.network.HttpClientBase.ResultCallback({
            doSuccess: function (result) {
                Packages.com.obdebex.apputil.toast.AppToast.show("提交成功，感谢您的反馈");
                activity.finish();
            },
            doFail: function (message) {
            }
        }));
}
