package com.pelvinex.logiscope.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.texteditor.IMarkerUpdater;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * Special marker updater implementation which uses current document positions
 * to update the corresponding markers. It handles location information stored
 * in the marker.
 */
public final class ViolationMarkerUpdater implements IMarkerUpdater {

	/** All that's interesting for us. */
	private static final String[] ATTRIBUTES = { IMarker.CHAR_START,
			IMarker.CHAR_END, IMarker.LINE_NUMBER };

	/*
	 * @see IMarkerUpdater#getAttribute()
	 */
	public String[] getAttribute() {
		return ATTRIBUTES;
	}

	/*
	 * @see IMarkerUpdater#getMarkerType()
	 */
	public String getMarkerType() {
		// Null means the updater applies to markers of every type.
		return null;
	}

	/*
	 * @see IMarkerUpdater#updateMarker(IMarker, IDocument, Position)
	 */
	public boolean updateMarker(IMarker marker, IDocument document,
			Position position) {
		// With no tracked position there is nothing to update; true keeps the marker.
		if (position == null)
			return true;

		// Returning false deletes the marker, because its text has been removed.
		if (position.isDeleted())
			return false;

		boolean charactersChanged = false;
		boolean originalPositionExists = false;

		int start = MarkerUtilities.getCharStart(marker);
		int end = MarkerUtilities.getCharEnd(marker);
		// Offsets are synced only when both char attributes are set; -1 means the attribute is
		// absent.
		if (start != -1 && end != -1) {
			originalPositionExists = true;
			int positionOffset = position.getOffset();
			if (start != positionOffset) {
				MarkerUtilities.setCharStart(marker, positionOffset);
				charactersChanged = true;
			}
			positionOffset += position.getLength();
			if (end != positionOffset) {
				MarkerUtilities.setCharEnd(marker, positionOffset);
				charactersChanged = true;
			}
		}

		// Returns early when the range is unchanged or the marker has no line number to keep in
		// step.
		if (originalPositionExists
				&& (!charactersChanged || MarkerUtilities
						.getLineNumber(marker) == -1)) {
			return true;
		}

		try {
			// getLineOfOffset is zero-based, while marker line numbers start at 1.
			MarkerUtilities.setLineNumber(marker, document
					.getLineOfOffset(position.getOffset()) + 1);
			// The range is the tracked position, as synced above.
			MarkerUtilities.setCharStart(marker, position.getOffset());
			MarkerUtilities.setCharEnd(marker, position.getOffset() + position.getLength());
		} catch (BadLocationException e) {
		}
		return true;
	}

}
