package script

import action.Action
import kotlin.reflect.KClass

/** Makes a scene's state commands by their type, from the makers registered for them. */
class StateFactory {
    private val makers = HashMap<KClass<out Action>, () -> Action>()

    fun register(type: KClass<out Action>, maker: () -> Action) {
        // A second maker for the same type replaces the first.
        makers[type] = maker
    }

    fun create(type: KClass<out Action>): Action {
        // An unregistered type throws IllegalStateException.
        val maker = checkNotNull(makers[type]) { "No state registered for $type" }
        return maker()
    }
}
