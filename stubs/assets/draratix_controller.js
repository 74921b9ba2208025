// Stand-in for the controller script that the DraraTix ad server serves: it keeps what the SDK sends it.
var DraraTix = {
  events: [],
  flushed: 0,
  getSessionData: function (placement) {
    return placement ? JSON.stringify({placement: placement}) : null;
  },
  publishEvent: function (placement, name, message) {
    DraraTix.events.push({placement: placement, name: name, message: message});
    return null;
  },
  flushEvents: function (placement) {
    DraraTix.flushed++;
  }
};
