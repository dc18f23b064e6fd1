/*
 * Checks EclipseService's static methods against a real SWT shell and JFace projection viewer.
 * Each test writes numbered lines to a temporary file, opens it under the workspace path
 * /proj/src/Foo.java, and moves the caret or selection with EclipseHost.select. Workbench then
 * wraps the editor and selection in a command event. Expected texts are rebuilt with lines, so a
 * window of lines is checked as an exact string. Markers go to the in-memory file behind the
 * editor and are read back with findMarkers.
 */
package com.veldedex.appli.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.veldedex.domain.entity.FileWorkshop;
import com.veldedex.domain.entity.VisibleLines;
import com.veldedex.stubs.EclipseHost;
import com.veldedex.stubs.MultiPageEditor;
import com.veldedex.stubs.StandIn;
import com.veldedex.stubs.TextEditor;
import com.veldedex.stubs.Workbench;
import com.veldedex.stubs.WorkspaceFile;

/**
 * The methods of EclipseService, called as the plug-in's commands call them, on real SWT and JFace text viewers.
 */
public class EclipseServiceTest {

	/**
	 * Gives each test fresh temporary files for open and deletes them after it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Disposes the shell that each open made and any notification popup; without it, popupText
	 * could return the labels of a shell left over from an earlier test.
	 */
	@After
	public void closeWindows() {
		for (Shell shell : Display.getDefault().getShells()) {
			shell.dispose();
		}
	}

	/** A file of lines "line 0", "line 1", ... opened in the text editor. */
	private ITextEditor open(int lineCount) throws Exception {
		// The lines are joined with no trailing newline, so the document has exactly lineCount
		// lines.
		return open(lines(0, lineCount - 1));
	}

	private ITextEditor open(String text) throws Exception {
		java.nio.file.Path disk = folder.newFile().toPath();
		Files.writeString(disk, text);
		// The disk file is a fresh temporary one, but the workspace path is fixed, which is why
		// the tests expect the name Foo.java and the extension java.
		return TextEditor.open(WorkspaceFile.open(disk, "/proj/src/Foo.java"));
	}

	private static String lines(int first, int last) {
		return IntStream.rangeClosed(first, last).mapToObj(i -> "line " + i).collect(Collectors.joining("\n"));
	}

	private static ExecutionEvent commandOn(ITextEditor editor, int firstLine, int lastLine) throws Exception {
		// select moves the viewer's caret and selection first, and the event carries that same
		// selection, so methods that read the event and methods that read the viewer see one
		// state.
		return Workbench.commandEvent(editor, EclipseHost.select(editor, firstLine, lastLine));
	}

	private static IFile fileOf(IEditorPart editor) {
		return ((FileEditorInput) editor.getEditorInput()).getFile();
	}

	@Test
	public void textAroundTheCaretKeeps1500LinesEitherSideAndIsCutAtTheFileStart() throws Exception {
		ITextEditor editor = open(4000);
		ExecutionEvent event = commandOn(editor, 2000, 2000);
		FileWorkshop file = EclipseService.getCurrentFileWorkshopWithFileContentLimitedToNLines(event);
		assertEquals(lines(500, 3500), file.getContent());
		assertEquals("java", file.getFileExtension());
		assertEquals("Foo.java", file.getFileName());
		assertEquals(lines(500, 3500), EclipseService.getCurrentFileContentLimitedToNLines(event));

		EclipseHost.select(editor, 3, 3);
		assertEquals(lines(0, 1503), EclipseService.getFileContent(editor));
	}

	@Test
	public void textAroundTheCaretThroughAMultiPageEditor() throws Exception {
		ITextEditor page = open(4000);
		// The event's active editor is the multi-page one, yet the expected window is the one
		// computed for its selected text page.
		MultiPageEditor editor = new MultiPageEditor(page);
		ExecutionEvent event = Workbench.commandEvent(editor, EclipseHost.select(page, 2000, 2000));
		assertEquals(lines(500, 3500), EclipseService.getCurrentFileWorkshopWithFileContentLimitedToNLines(event).getContent());
	}

	@Test
	public void anEditorNeitherTextNorMultiPageNotifiesTheUser() throws Exception {
		// This editor answers only getEditorInput and is neither an ITextEditor nor a
		// MultiPageEditorPart.
		IEditorPart editor = Workbench.otherEditor(open(3).getEditorInput());
		ExecutionEvent event = Workbench.commandEvent(editor, StructuredSelection.EMPTY);
		assertNull(EclipseService.getCurrentFileWorkshopWithFileContentLimitedToNLines(event));
		// The popup is opened through asyncExec, so it appears only once popupText runs the event
		// loop; its text must start with the title and name the editor's class.
		String popup = popupText();
		assertTrue(popup, popup.startsWith("Veldedex"));
		assertTrue(popup, popup.contains(editor.getClass().getCanonicalName()));
		// For such an editor the other methods are expected to give an empty string or 0 rather
		// than throw.
		assertEquals("", EclipseService.getCurrentFileContentLimitedToNLines(event));
		assertEquals(0, EclipseService.getCurrentLineOfCursor(editor));
		assertEquals("", EclipseService.getCurrentLineOfCaret(editor, 0));
	}

	/** Pumps the UI thread until the notification popup shows, and gives the texts of its labels. */
	private static String popupText() throws InterruptedException {
		Display display = Display.getDefault();
		// Waits at most 5 seconds; readAndDispatch runs queued asyncExec work such as the popup,
		// and sleeping only when nothing was dispatched keeps the loop from spinning.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
			// Editor shells hold no Label, so their trimmed text is empty and the first shell with
			// label text is taken as the popup.
			for (Shell shell : display.getShells()) {
				String text = labelTexts(shell).trim();
				if (!text.isEmpty()) {
					return text;
				}
			}
		}
		// On timeout the empty string makes the startsWith assertion fail, with the popup text as
		// its message.
		return "";
	}

	private static String labelTexts(Control control) {
		// Walks the tree depth-first, putting each label's text on its own line.
		String text = control instanceof Label ? ((Label) control).getText() + "\n" : "";
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				text += labelTexts(child);
			}
		}
		return text;
	}

	@Test
	public void caretWindowHoldsTheLinesBeforeTheCaretLineItAndTheLinesAfter() throws Exception {
		ITextEditor editor = open(20);
		EclipseHost.select(editor, 10, 10);
		int offset = EclipseService.getCurrentLineOfCursor(editor);
		// The default window is 2 lines before and 2 after the caret line (8 to 12); with 1 before
		// and 3 after it is 9 to 13.
		assertEquals(lines(8, 12), EclipseService.getCurrentLineOfCaret(editor, offset));
		assertEquals(lines(9, 13), EclipseService.getCurrentLineOfCaret(editor, offset, 1, 3));

		EclipseHost.select(editor, 19, 19);
		assertEquals(lines(17, 19), EclipseService.getCurrentLineOfCaret(editor, EclipseService.getCurrentLineOfCursor(editor)));
	}

	@Test
	public void caretOffsetIsTheDocumentOffsetWhenTextAboveIsFolded() throws Exception {
		ITextEditor editor = open(100);
		ProjectionViewer viewer = (ProjectionViewer) editor.getAdapter(ITextOperationTarget.class);
		IDocument document = viewer.getDocument();
		// TOGGLE turns projection on; without it the annotation would fold nothing.
		viewer.doOperation(ProjectionViewer.TOGGLE);
		int foldStart = document.getLineOffset(10);
		viewer.getProjectionAnnotationModel().addAnnotation(new ProjectionAnnotation(true),
				new Position(foldStart, document.getLineOffset(30) - foldStart));
		int caret = document.getLineOffset(50);
		viewer.getTextWidget().setCaretOffset(viewer.modelOffset2WidgetOffset(caret));
		// Proves that the fold took effect: the widget's caret offset differs from the document
		// offset, and the method is expected to give the document offset.
		assertNotEquals(caret, viewer.getTextWidget().getCaretOffset());
		assertEquals(caret, EclipseService.getCurrentLineOfCursor(editor));
	}

	@Test
	public void fileIdentityIsTheFileNamePathAndExtensionOrEmptyForAnInputThatIsNoFile() throws Exception {
		ITextEditor editor = open(3);
		ExecutionEvent event = commandOn(editor, 0, 0);
		assertEquals("Foo.java", EclipseService.getFilePath(event));
		assertEquals("/proj/src/Foo.java", EclipseService.getCurrentFilePath(editor));
		assertEquals("java", EclipseService.getCurrentFileLang(event));
		assertEquals("java", EclipseService.getCurrentFileLang(editor));

		// This input answers only getName and is no FileEditorInput; every path and language
		// method is expected to give an empty string for it.
		IEditorPart other = Workbench.otherEditor(StandIn.proxy(IEditorInput.class, "getName", "untitled"));
		ExecutionEvent otherEvent = Workbench.commandEvent(other, StructuredSelection.EMPTY);
		assertEquals("", EclipseService.getFilePath(otherEvent));
		assertEquals("", EclipseService.getCurrentFileLang(otherEvent));
		assertEquals("", EclipseService.getCurrentFilePath(other));
		assertEquals("", EclipseService.getCurrentFileLang(other));
	}

	@Test
	public void selectionIsTheSelectedTextOrNullWhenTheSelectionIsNoText() throws Exception {
		ITextEditor editor = open(10);
		FileWorkshop selection = EclipseService.getCurrentFileWorkshopWithSelection(commandOn(editor, 2, 3));
		assertEquals(lines(2, 3), selection.getContent());
		assertEquals("java", selection.getFileExtension());
		assertEquals("Foo.java", selection.getFileName());

		assertNull(EclipseService.getCurrentFileWorkshopWithSelection(Workbench.commandEvent(editor, StructuredSelection.EMPTY)));
	}

	@Test
	public void selectionLinesAndTheirStartCappedToTheContentWindow() throws Exception {
		ITextEditor editor = open(4000);
		ExecutionEvent far = commandOn(editor, 2000, 2003);
		assertPosition(2000, 2003, EclipseService.getCurrentPosition(far));
		// The plain position counts lines from the file start, the limited one from the window
		// start: 2000 - 500 = 1500.
		assertPosition(1500, 1503, EclipseService.getCurrentPositionWithFileSizeLimitationsToNLines(far));

		ITextSelection selection = EclipseHost.select(editor, 2000, 2003);
		((ITextViewer) editor.getAdapter(ITextOperationTarget.class)).setSelectedRange(selection.getOffset(), selection.getLength());
		ExecutionEvent caretAtEnd = Workbench.commandEvent(editor, selection);
		assertPosition(1497, 1500, EclipseService.getCurrentPositionWithFileSizeLimitationsToNLines(caretAtEnd));
		assertEquals("line 2000", EclipseService.getCurrentFileContentLimitedToNLines(caretAtEnd).split("\n")[1497]);

		ExecutionEvent near = commandOn(editor, 10, 12);
		assertPosition(10, 12, EclipseService.getCurrentPosition(near));
		assertPosition(10, 12, EclipseService.getCurrentPositionWithFileSizeLimitationsToNLines(near));
	}

	private static void assertPosition(int startLine, int endLine, com.veldedex.domain.entity.helpers.Position position) {
		assertEquals(0, position.getStartColumn());
		assertEquals(startLine, position.getStartLine());
		assertEquals(0, position.getEndColumn());
		assertEquals(endLine, position.getEndLine());
	}

	@Test
	public void linesAroundTheSelection() throws Exception {
		ITextEditor editor = open(20);
		assertEquals(lines(8, 12), EclipseService.getCurrentLineWithCursorOnAndNLinesAround(commandOn(editor, 10, 11)));
	}

	@Test
	public void emptyLineHasNoCharactersAndALineOutsideTheDocumentIsNotEmpty() throws Exception {
		ITextEditor editor = open("a\n\n   \nb");
		assertTrue(EclipseService.isLineContentEmpty(editor, 1));
		assertFalse(EclipseService.isLineContentEmpty(editor, 0));
		// A line of spaces is not empty; only a line of length 0 is, and a line outside the
		// document gives false rather than an exception.
		assertFalse(EclipseService.isLineContentEmpty(editor, 2));
		assertFalse(EclipseService.isLineContentEmpty(editor, 10));
	}

	@Test
	public void visibleLinesFollowTheViewerWhenScrolled() throws Exception {
		ITextEditor editor = open(500);
		ProjectionViewer viewer = (ProjectionViewer) editor.getAdapter(ITextOperationTarget.class);
		viewer.setTopIndex(100);
		VisibleLines visible = EclipseService.getVisibleLinesOnScreen(editor);
		assertEquals(100, visible.getTopIndex());
		assertEquals(viewer.getBottomIndex(), visible.getBottomIndex());
		assertTrue(visible.getBottomIndex() > 100);
	}

	@Test
	public void linesBetweenReachTheLastLineAndAreEmptyWhenStartIsPastEnd() throws Exception {
		ITextEditor editor = open(5);
		assertEquals(lines(1, 2), EclipseService.getLinesBetweenPositions(editor, 1, 3));
		assertEquals(lines(0, 4), EclipseService.getLinesBetweenPositions(editor, 0, 100));
		assertEquals("", EclipseService.getLinesBetweenPositions(editor, 3, 1));
	}

	@Test
	public void lineCountIsTheDocumentsNumberOfLines() throws Exception {
		assertEquals(5, EclipseService.getNumberOfLinesInOpenEditor(open(5)));
	}

	@Test
	public void negativeMarkerIsAWarningOnItsLineAndNoneIsMadeOutsideTheDocument() throws Exception {
		ITextEditor editor = open(10);
		IFile file = fileOf(editor);
		EclipseService.displayNegativeMarker(editor, 4, "too long");
		IMarker[] markers = file.findMarkers(EclipseService.VELDEDEX_NEGATIVE_MARKER, true, IResource.DEPTH_ZERO);
		assertEquals(1, markers.length);
		IMarker marker = markers[0];
		int lineStart = editor.getDocumentProvider().getDocument(editor.getEditorInput()).getLineOffset(4);
		assertEquals(EclipseService.VELDEDEX_NEGATIVE_MARKER, marker.getType());
		assertEquals(IMarker.SEVERITY_WARNING, marker.getAttribute(IMarker.SEVERITY));
		assertEquals(5, marker.getAttribute(IMarker.LINE_NUMBER));
		assertEquals(lineStart, marker.getAttribute(IMarker.CHAR_START));
		assertEquals(lineStart + "line 4".length(), marker.getAttribute(IMarker.CHAR_END));
		assertEquals("too long", marker.getAttribute(IMarker.MESSAGE));

		assertNull(EclipseService.displayMarker(editor, 50, EclipseService.VELDEDEX_NEGATIVE_MARKER, IMarker.SEVERITY_WARNING, "outside"));
		assertEquals(1, file.findMarkers(null, true, IResource.DEPTH_ZERO).length);
	}

	@Test
	public void removalDeletesAMarkerOrEveryVeldedexMarkerOfTheFile() throws Exception {
		ITextEditor editor = open(10);
		IFile file = fileOf(editor);
		IMarker marker = EclipseService.displayMarker(editor, 1, "veldedex.positive.marker", IMarker.SEVERITY_INFO, "good");
		// displayMarker returns the marker it made, and removeMarker deletes exactly that marker.
		EclipseService.removeMarker(marker);
		assertEquals(0, file.findMarkers(null, true, IResource.DEPTH_ZERO).length);

		EclipseService.displayMarker(editor, 1, "veldedex.positive.marker", IMarker.SEVERITY_INFO, "good");
		EclipseService.displayNegativeMarker(editor, 2, "bad");
		// A marker of another type must survive the removal of the positive and negative markers.
		IMarker other = file.createMarker("other.marker");
		EclipseService.removePositiveAndNegativeMarkers(editor);
		assertEquals(Arrays.asList(other), Arrays.asList(file.findMarkers(null, true, IResource.DEPTH_ZERO)));
	}

	/**
	 * A hierarchy in which Named is reached only through another interface, while Child adds a JDK
	 * interface.
	 */
	interface Named {
	}

	interface Titled extends Named {
	}

	static class Base implements Titled {
	}

	static class Child extends Base implements Serializable {
		private static final long serialVersionUID = 1L;
	}

	@Test
	public void hierarchyHoldsSuperclassesAndInterfacesOfInterfacesWithoutObject() {
		// The expected set holds Child itself and every supertype except Object.
		Set<Class<?>> expected = new HashSet<>(Arrays.asList(Child.class, Base.class, Serializable.class, Titled.class, Named.class));
		assertEquals(expected, EclipseService.getAllExtendedOrImplementedTypesRecursively(Child.class));
		Set<String> names = expected.stream().map(Class::getCanonicalName).collect(Collectors.toSet());
		// getHierarchy joins canonical names with " ; "; the names are compared as a set, so their
		// order is not checked.
		assertEquals(names, new HashSet<>(Arrays.asList(EclipseService.getHierarchy(Child.class).split(" ; "))));
	}
}
