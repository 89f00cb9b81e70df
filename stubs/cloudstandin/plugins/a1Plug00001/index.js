// The plug's plugin page: its root component, registered under the plugin's module name.
(function (global) {
  var sdk = global.BoneSDK;
  sdk.AppRegistry.registerComponent("a1Plug00001", function () {
    return function PlugPage(props) {
      return sdk.React.createElement(sdk.Text, null, "Plug " + (props.iotId || ""));
    };
  });
})(this);
