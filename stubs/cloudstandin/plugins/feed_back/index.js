// The feedback plugin page (the me tab's "Feedback"): its root component, registered under the plugin's module name.
(function (global) {
  var sdk = global.BoneSDK;
  sdk.AppRegistry.registerComponent("feed_back", function () {
    return function FeedbackPage(props) {
      return sdk.React.createElement(sdk.Text, null, "Feedback");
    };
  });
})(this);
