// The base JS SDK the plugin pages run on: it hands the pages React Native's modules and tells the
// container it has loaded (BoneBootStrap's onSDKLoadCompleted).
(function (global) {
  var ReactNative = global.require("react-native");
  global.BoneSDK = {
    React: global.require("react"),
    AppRegistry: ReactNative.AppRegistry,
    Text: ReactNative.Text
  };
  ReactNative.NativeModules.BoneBootStrap.onSDKLoadCompleted();
})(this);
