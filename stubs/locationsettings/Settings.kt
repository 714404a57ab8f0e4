// Stand-in for Play services location settings: the response to a settings check.
package locationsettings

class LocationStates(val locationUsable: Boolean, val networkLocationUsable: Boolean)

class SettingsResult(val states: LocationStates?)

class SettingsResponse(val result: SettingsResult)
