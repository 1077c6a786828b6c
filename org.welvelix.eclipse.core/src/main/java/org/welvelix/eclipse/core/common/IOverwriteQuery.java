package org.welvelix.eclipse.core.common;

/**
 * Asks whether an existing file may be overwritten; the answers are those of Eclipse's import
 * operations, which take this query.
 */
public interface IOverwriteQuery extends org.eclipse.ui.dialogs.IOverwriteQuery {
}
