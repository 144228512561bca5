package house

/** Whether the house door stands open; the door actor sets it as its animations open and close it. */
class DoorController {
    /**
     * The door starts closed.
     */
    private var open = false

    fun setOpen(value: Boolean) {
        open = value
    }

    fun isOpen(): Boolean = open
}
