package app.transfer

/**
 * What FileMoveTask reports to the move screen.
 */
interface TransferCallback {
    fun refreshUi()
    fun onMoveProgress()
    fun onMoveComplete()
    fun dismissDialogAndFinish()
}
