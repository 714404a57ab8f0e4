package pathprovider

import android.content.Context

class PathProviderMessages {
  interface PathProviderApi
}

class PathProviderPlugin(val context: Context) : PathProviderMessages.PathProviderApi
