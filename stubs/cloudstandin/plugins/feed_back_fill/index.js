// The feedback form plugin page ("Send feedback"): its root component, registered under the plugin's module name.
(function (global) {
  var sdk = global.BoneSDK;
  sdk.AppRegistry.registerComponent("feed_back_fill", function () {
    return function FeedbackFillPage(props) {
      return sdk.React.createElement(sdk.Text, null, "Send feedback " + (props.productKey || ""));
    };
  });
})(this);
