package village

import dog.Script
import rs.core.event.DeltaEvent
import rs.lib.mp.pixi.RsMotionEvent

class VillageArena {
    class ContainerMotionListener(private val receiver: VillageArena) : Function1<RsMotionEvent, Unit> {
        override fun invoke(event: RsMotionEvent) {
            receiver.onContainerMotion(event)
        }
    }

    /**
     * Each load task is finished at once in S0 when the named grandpa activity is already active,
     * so it never waits on an activity that is already running.
     */
    class ArenaLoadTaskOne(i: Int, private val arena: VillageArena, private val activity: String) : Script() {
        init {
            // The constructor argument is passed straight to w2 before anything else runs.
            w2(i)
        }

        override  fun S0() {
            if (this.arena.grandpa.isActivityActive(this.activity)) return
            s()
        }

        override  fun q() {
            t3().b0()
        }
    }

    /**
     * Same body as ArenaLoadTaskOne; only the class differs.
     */
    class ArenaLoadTaskThree(i: Int, private val arena: VillageArena, private val activity: String) : Script() {
        init {
            w2(i)
        }

        override  fun S0() {
            if (this.arena.grandpa.isActivityActive(this.activity)) return
            s()
        }

        override  fun q() {
            t3().b0()
        }
    }

    /**
     * Same body as ArenaLoadTaskOne; only the class differs.
     */
    class ArenaLoadTaskTwo(i: Int, private val arena: VillageArena, private val activity: String) : Script() {
        init {
            w2(i)
        }

        override  fun S0() {
            if (this.arena.grandpa.isActivityActive(this.activity)) return
            s()
        }

        override fun q() {
            t3().b0()
        }
    }

    /**
     * Listener and handler pairs forward to the same arena method, so either can be attached; each
     * holds a strong reference to the arena.
     */
    class IgnoreActorsListener(private val receiver: VillageArena) : Function1<Boolean, Unit> {
        override fun invoke(value: Boolean) {
            receiver.onIgnoreActorsChange(value)
        }
    }

    class LandscapeContextChangeListener(private val receiver: VillageArena) : Function1<DeltaEvent, Unit> {
        override fun invoke(event: DeltaEvent) {
            receiver.onLandscapeContextChange(event)
        }
    }

    class LandscapeContextChangeHandler(private val receiver: VillageArena) : Function1<DeltaEvent, Unit> {
        override fun invoke(event: DeltaEvent) {
            receiver.onLandscapeContextChange(event)
        }
    }

    /**
     * Weather values arrive untyped and are passed on as is.
     */
    class WeatherChangeHandler(private val receiver: VillageArena) : Function1<Any?, Unit> {
        override fun invoke(value: Any?) {
            receiver.onWeatherChange(value)
        }
    }

    class IgnoreActorsHandler(private val receiver: VillageArena) : Function1<Boolean, Unit> {
        override fun invoke(value: Boolean) {
            receiver.onIgnoreActorsChange(value)
        }
    }

    class ContainerMotionHandler(private val receiver: VillageArena) : Function1<RsMotionEvent, Unit> {
        override fun invoke(event: RsMotionEvent) {
            receiver.onContainerMotion(event)
        }
    }
}
