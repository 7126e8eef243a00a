package scm.presentation.common;

import java.awt.event.ActionEvent;

/**
 *
 * An interface that enables classes to respond to actions.
 *
 */

public interface ScmActionHandler {

/**
 *
 * Performs the specified action.
 *
 */

public void ScmActionPerformed(ActionEvent evt);

} //* ScmActionHandler
