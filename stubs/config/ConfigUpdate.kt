// Stand-in for Firebase Remote Config's update event.
package config

class ConfigUpdate(val updatedKeys: Set<String>)
