cordova.define('cordova/plugin_list', function(require, exports, module) {
  // no JavaScript plugin modules: the pages call the native CustomPlugin through cordova.exec
  module.exports = [];
  module.exports.metadata = {};
});
