/*
 * Keeps one Rhino scope of standard objects, made once at construction, in which every script and
 * injected object lives. This is why the controller script's globals persist from one evaluate
 * call to the next.
 */
package com.draratix.android.sdk.core.js

import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.Wrapper

// Runs the controller script on Rhino, interpreted.
internal class JSEngine {
  private val scope: ScriptableObject = withContext { it.initStandardObjects() }

  fun evaluate(script: String): Any? = withContext {
    // Results are normalized: undefined becomes null, wrapped Java objects are unwrapped and JS
    // strings become String. Numbers and other values pass through as Rhino returns them.
    when (val result = it.evaluateString(scope, script, "draratix", 1, null)) {
      is Undefined -> null
      is Wrapper -> result.unwrap()
      is CharSequence -> result.toString()
      else -> result
    }
  }

  fun addJavascriptInterface(obj: Any, name: String) {
    // javaToJS wraps the object so the script can call its public methods by name under the given
    // global.
    withContext { ScriptableObject.putProperty(scope, name, Context.javaToJS(obj, scope)) }
  }

  private fun <R> withContext(block: (Context) -> R): R {
    // Every call enters a context on the current thread and exits in finally, even when the block
    // throws.
    val context = Context.enter()
    try {
      context.optimizationLevel = -1
      return block(context)
    } finally {
      Context.exit()
    }
  }
}
