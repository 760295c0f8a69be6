// The page's functions of the QMClient and QMAuthorityManager plug-ins, one cordova.exec call each.
var exec = require('cordova/exec');

module.exports = {
    invokeProcedure: function (procedureParameterInfo, onSuccess, onError) {
        exec(onSuccess, onError, 'QMClient', 'invokeProcedure', [procedureParameterInfo]);
    },
    invokeApp: function (scheme, parameter, onSuccess, onError) {
        exec(onSuccess, onError, 'QMClient', 'invokeApp', [scheme, parameter]);
    },
    invokeAppInGroup: function (scheme, parameter, onSuccess, onError) {
        exec(onSuccess, onError, 'QMClient', 'invokeAppInGroup', [scheme, parameter]);
    },
    backToInvoker: function () {
        exec(null, null, 'QMClient', 'backToInvoker', []);
    },
    getInvokeParameter: function (onSuccess) {
        exec(onSuccess, null, 'QMClient', 'getInvokeParameter', []);
    },
    queryAppsBySchemes: function (schemes, onSuccess) {
        exec(onSuccess, null, 'QMClient', 'queryAppsBySchemes', [schemes]);
    },
    getDeviceID: function (onSuccess) {
        exec(onSuccess, null, 'QMClient', 'getDeviceID', []);
    },
    setShareData: function (key, value, onSuccess) {
        exec(onSuccess, null, 'QMClient', 'setShareData', [key, value]);
    },
    getShareData: function (key, onSuccess) {
        exec(onSuccess, null, 'QMClient', 'getShareData', [key]);
    },
    setToken: function (authObject, onSuccess, onError) {
        exec(onSuccess, onError, 'QMAuthorityManager', 'setToken', [authObject]);
    },
    logout: function (onSuccess, onError) {
        exec(onSuccess, onError, 'QMAuthorityManager', 'logout', []);
    }
};
