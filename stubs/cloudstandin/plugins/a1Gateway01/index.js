// The gateway's plugin page: its root component, registered under the plugin's module name.
(function (global) {
  var sdk = global.BoneSDK;
  sdk.AppRegistry.registerComponent("a1Gateway01", function () {
    return function GatewayPage(props) {
      return sdk.React.createElement(sdk.Text, null, "Gateway " + (props.iotId || ""));
    };
  });
})(this);
