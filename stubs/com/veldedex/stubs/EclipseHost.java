/*
 * Runs each EclipseService method outside the workbench on one file given on the command line and
 * prints every result. select, which the tests also use, passes a negative length so that the
 * caret lands at the start of the first line. The file's markers are printed once after
 * displayNegativeMarker and once after removePositiveAndNegativeMarkers. Last, it asks for content
 * from an editor that is neither a text nor a multi-page editor, then pumps the UI thread for up
 * to 15 seconds until a new shell has appeared and the shell count is back down, before disposing
 * the display.
 */
package com.veldedex.stubs;

import java.nio.file.Paths;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.ITextEditor;

import com.veldedex.appli.service.EclipseService;
import com.veldedex.domain.entity.FileWorkshop;
import com.veldedex.domain.entity.VisibleLines;
import com.veldedex.domain.entity.helpers.Position;

/**
 * The example, doing the host's part that Eclipse does for the plug-in's commands: opens FILE in the text editor
 * stand-in, puts the caret at the start of FIRST_LINE and selects to the end of LAST_LINE (0-based), fills the
 * command event, and calls each method of EclipseService once, printing what comes back.
 * Usage: EclipseHost FILE FIRST_LINE [LAST_LINE]
 */
public class EclipseHost {

	private static final long POPUP_WAIT_MILLIS = 15000;

	public static void main(String[] args) throws Exception {
		java.nio.file.Path disk = Paths.get(args[0]);
		int firstLine = Integer.parseInt(args[1]);
		int lastLine = args.length > 2 ? Integer.parseInt(args[2]) : firstLine;
		IFile file = WorkspaceFile.open(disk, new Path("/proj").append(disk.normalize().toString()).toString());
		ITextEditor editor = TextEditor.open(file);
		ExecutionEvent event = Workbench.commandEvent(editor, select(editor, firstLine, lastLine));

		show("getCurrentFileContentLimitedToNLines", EclipseService.getCurrentFileContentLimitedToNLines(event));
		show("getCurrentFileWorkshopWithFileContentLimitedToNLines", EclipseService.getCurrentFileWorkshopWithFileContentLimitedToNLines(event));
		show("getFileContent", EclipseService.getFileContent(editor));
		int offset = EclipseService.getCurrentLineOfCursor(editor);
		show("getCurrentLineOfCursor", offset);
		show("getCurrentLineOfCaret", EclipseService.getCurrentLineOfCaret(editor, offset));
		show("getCurrentLineOfCaret (1 line before, 1 after)", EclipseService.getCurrentLineOfCaret(editor, offset, 1, 1));
		show("getFilePath", EclipseService.getFilePath(event));
		show("getCurrentFilePath", EclipseService.getCurrentFilePath(editor));
		show("getCurrentFileLang (event)", EclipseService.getCurrentFileLang(event));
		show("getCurrentFileLang (editor)", EclipseService.getCurrentFileLang(editor));
		show("getCurrentFileWorkshopWithSelection", EclipseService.getCurrentFileWorkshopWithSelection(event));
		show("getCurrentPosition", EclipseService.getCurrentPosition(event));
		show("getCurrentPositionWithFileSizeLimitationsToNLines", EclipseService.getCurrentPositionWithFileSizeLimitationsToNLines(event));
		show("getCurrentLineWithCursorOnAndNLinesAround", EclipseService.getCurrentLineWithCursorOnAndNLinesAround(event));
		show("isLineContentEmpty", EclipseService.isLineContentEmpty(editor, firstLine));
		show("getVisibleLinesOnScreen", EclipseService.getVisibleLinesOnScreen(editor));
		show("getLinesBetweenPositions", EclipseService.getLinesBetweenPositions(editor, firstLine, lastLine + 1));
		show("getNumberOfLinesInOpenEditor", EclipseService.getNumberOfLinesInOpenEditor(editor));
		show("getHierarchy", EclipseService.getHierarchy(java.util.ArrayList.class));

		EclipseService.displayNegativeMarker(editor, firstLine, "Veldedex example marker");
		show("displayNegativeMarker", file.findMarkers(null, true, IResource.DEPTH_ZERO));
		EclipseService.removePositiveAndNegativeMarkers(editor);
		show("removePositiveAndNegativeMarkers", file.findMarkers(null, true, IResource.DEPTH_ZERO));

		Display display = Display.getDefault();
		int shells = display.getShells().length;
		ExecutionEvent otherEvent = Workbench.commandEvent(Workbench.otherEditor(editor.getEditorInput()), StructuredSelection.EMPTY);
		show("getCurrentFileWorkshopWithFileContentLimitedToNLines (editor neither text nor multi-page)", EclipseService.getCurrentFileWorkshopWithFileContentLimitedToNLines(otherEvent));
		boolean shown = false;
		for (long end = System.currentTimeMillis() + POPUP_WAIT_MILLIS; System.currentTimeMillis() < end && !(shown && display.getShells().length == shells);) {
			shown |= display.getShells().length > shells;
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		show("notification popup", shown ? "shown, then closed by itself" : "not shown");
		display.dispose();
	}

	/** Puts the caret at the start of firstLine and selects to the end of lastLine, as a user would. */
	public static ITextSelection select(ITextEditor editor, int firstLine, int lastLine) throws BadLocationException {
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		int start = document.getLineOffset(firstLine);
		IRegion last = document.getLineInformation(lastLine);
		int end = last.getOffset() + last.getLength();
		ITextViewer viewer = (ITextViewer) editor.getAdapter(ITextOperationTarget.class);
		viewer.setSelectedRange(end, start - end);
		viewer.revealRange(start, end - start);
		return (ITextSelection) viewer.getSelectionProvider().getSelection();
	}

	private static void show(String method, Object result) throws CoreException {
		System.out.println("== " + method);
		if (result instanceof FileWorkshop) {
			FileWorkshop file = (FileWorkshop) result;
			System.out.println(file.getContent());
			System.out.println("extension: " + file.getFileExtension() + ", name: " + file.getFileName());
		} else if (result instanceof Position) {
			Position position = (Position) result;
			System.out.println("start column " + position.getStartColumn() + ", start line " + position.getStartLine()
					+ ", end column " + position.getEndColumn() + ", end line " + position.getEndLine());
		} else if (result instanceof VisibleLines) {
			VisibleLines lines = (VisibleLines) result;
			System.out.println("top " + lines.getTopIndex() + ", bottom " + lines.getBottomIndex());
		} else if (result instanceof IMarker[]) {
			for (IMarker marker : (IMarker[]) result) {
				System.out.println(marker.getType() + ", line " + marker.getAttribute(IMarker.LINE_NUMBER) + ", chars "
						+ marker.getAttribute(IMarker.CHAR_START) + " to " + marker.getAttribute(IMarker.CHAR_END) + ": "
						+ marker.getAttribute(IMarker.MESSAGE));
			}
		} else {
			System.out.println(result);
		}
	}
}
