// The thermometer's plugin page: its root component, registered under the plugin's module name.
(function (global) {
  var sdk = global.BoneSDK;
  sdk.AppRegistry.registerComponent("a1BleTemp01", function () {
    return function ThermometerPage(props) {
      return sdk.React.createElement(sdk.Text, null, "Thermometer " + (props.iotId || ""));
    };
  });
})(this);
