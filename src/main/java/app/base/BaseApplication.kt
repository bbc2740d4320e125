/*
 * An Application subclass with no added behaviour, left open so it can be extended.
 */
package app.base

import android.app.Application

open class BaseApplication : Application()
