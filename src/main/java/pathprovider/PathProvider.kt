/*
 * A path provider API with a plugin that only holds a Context.
 */
package pathprovider

import android.content.Context

interface PathProviderApi

class PathProviderPlugin(val context: Context) : PathProviderApi
