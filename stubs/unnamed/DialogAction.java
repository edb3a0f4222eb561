// Stand-in for material-dialogs' DialogAction (renamed into unnamed, library not served): the
// button that was pressed, as passed to MaterialDialog.OnDialogButtonListener.
package unnamed;

public enum DialogAction {
  POSITIVE
}
