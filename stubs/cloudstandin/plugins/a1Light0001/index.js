// The light's plugin page: its root component, registered under the plugin's module name.
(function (global) {
  var sdk = global.BoneSDK;
  sdk.AppRegistry.registerComponent("a1Light0001", function () {
    return function LightPage(props) {
      return sdk.React.createElement(sdk.Text, null, "Light " + (props.iotId || ""));
    };
  });
})(this);
