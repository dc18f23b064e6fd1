/*
 * Reads the state of the active Eclipse editor for command handlers and writes markers back onto
 * its file. Most entry points take an ExecutionEvent or an IEditorPart and resolve a text editor,
 * either directly or through the selected page of a multi-page editor. They then pull the caret
 * offset, the selection, the visible lines or the document text from that editor. Text passed
 * onward is cut to a window of lines around the caret, sized by two shared limits, and packed with
 * the file name and extension into a FileWorkshop. Markers are created on the open file under a
 * given type, and two fixed types are cleared again. Most failures are printed and turned into an
 * empty string, null, zero or false rather than thrown.
 */
package com.veldedex.appli.service;

import com.google.common.base.Strings;
import com.veldedex.domain.entity.FileWorkshop;
import com.veldedex.domain.entity.VisibleLines;
import com.veldedex.domain.entity.helpers.Position;
import com.veldedex.ui.notification.VeldedexNotifier;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Service permettant de manipuler l'éditeur Eclipse.
 */
public class EclipseService {

	/**
	 * Lines kept above the caret line when the text passed onward is trimmed. With both limits at
	 * 1500, a window holds at most 1500 + 1 + 1500 = 3001 lines. The selection shift in
	 * getCurrentPositionWithFileSizeLimitationsToNLines reads this same value.
	 */
	private static int MAX_NUMBER_OF_LINES_BEFORE = 1500;
	/**
	 * Lines kept below the caret line in the same window.
	 */
	private static int MAX_NUMBER_OF_LINES_AFTER = 1500;

	/**
	 * Marker type id for negative results. displayNegativeMarker creates markers of this type, and
	 * removePositiveAndNegativeMarkers deletes them.
	 */
	public final static String VELDEDEX_NEGATIVE_MARKER = "veldedex.negative.marker";
	/**
	 * Marker type id that removePositiveAndNegativeMarkers clears together with the negative one.
	 * No method shown here creates markers of this type.
	 */
	private static final String VELDEDEX_POSITIVE_MARKER = "veldedex.positive.marker";

	/**
	 * 
	 * @return le contenu (limité autour du curseur) du fichier en cours d'édition dans l'éditeur Eclipse.
	 */
	public static String getCurrentFileContentLimitedToNLines(ExecutionEvent event) {
		try {
			// Any failure lands in the catch and yields an empty string. This includes a null
			// workshop from the lookup for an unsupported editor, because getContent is then
			// called on null.
			FileWorkshop file = getCurrentFileWorkshopWithFileContentLimitedToNLines(event);
			return file.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Returns only the file's name with its extension, such as Foo.java, not a path. An editor
	 * whose input is not a workspace file is logged and gives an empty string. With no active
	 * editor the dereference throws, and the catch also gives an empty string.
	 */
	public static String getFilePath(ExecutionEvent event) {
		try {
			IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
			IEditorInput input = editorPart.getEditorInput();
			if(input instanceof FileEditorInput) {
				IFile file = ((FileEditorInput) input).getFile();
				return file.getName();
			} else {
				System.err.println("Input is of instance " + input.getClass().getCanonicalName());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Finds the editor through the window and its active page rather than the event's active
	 * editor. Returns the file extension without the dot, such as java for Foo.java. Non-file
	 * inputs and failures give an empty string.
	 */
	public static String getCurrentFileLang(ExecutionEvent event) {
		try {
			IWorkbenchWindow activeWindow = HandlerUtil.getActiveWorkbenchWindow(event);
			IWorkbenchPage activePage = activeWindow.getActivePage();
			IEditorPart editorPart = activePage.getActiveEditor();
			IEditorInput input = editorPart.getEditorInput();
			if(input instanceof FileEditorInput) {
				IFile file = ((FileEditorInput) input).getFile();
				return file.getFileExtension();
			} else {
				System.err.println("Input is of instance " + input.getClass().getCanonicalName());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	
	/**
	 * Builds the workshop from the caret window of at most 3001 lines plus the file's extension
	 * and name. A multi-page editor without a file input returns null silently. A text editor
	 * without a file input falls through to the user notice, unless it is also a multi-page
	 * editor. Any other editor type gets the notice naming its class, then null.
	 */
	public static FileWorkshop getCurrentFileWorkshopWithFileContentLimitedToNLines(ExecutionEvent event) {
		try {
			
			IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
			if(editorPart instanceof ITextEditor) {
				int offset = getCurrentLineOfCursor(editorPart);
				String text = getCurrentLineOfCaret(editorPart, offset, MAX_NUMBER_OF_LINES_BEFORE, MAX_NUMBER_OF_LINES_AFTER);
				IEditorInput input = editorPart.getEditorInput();
				if(input instanceof FileEditorInput) {
					IFile file = ((FileEditorInput) input).getFile();
					String fileExtension = file.getFileExtension();
					String fileName = file.getName();
					return new FileWorkshop(text, fileExtension, fileName);
				}
			}
			if(editorPart instanceof MultiPageEditorPart) {
				MultiPageEditorPart multi = (MultiPageEditorPart) editorPart;
				IEditorInput input = multi.getEditorInput();
				
				// For a multi-page editor both helpers read the currently selected page, so the
				// text belongs to whichever page is showing. A page that is not a text editor
				// gives offset 0 and empty text.
				int offset = getCurrentLineOfCursor(editorPart);
				String text = getCurrentLineOfCaret(editorPart, offset, MAX_NUMBER_OF_LINES_BEFORE, MAX_NUMBER_OF_LINES_AFTER);
				
				if(input instanceof FileEditorInput) {
					IFile file = ((FileEditorInput) input).getFile();
					String fileExtension = file.getFileExtension();
					String fileName = file.getName();
					return new FileWorkshop(text, fileExtension, fileName);
				}
				return null;
			}
			 VeldedexNotifier.notifyUserError("This language is not supported yet by the Eclipse plugin. Go on https://feedback.example if you'd like to request this feature. Unsupported text editor : " + editorPart.getClass().getCanonicalName());
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Collects the class, each interface it implements and each interface those extend, then
	 * repeats for each superclass. For a class, the walk stops before adding java.lang.Object. For
	 * an interface the superclass is null, so the loop ends after one pass. The list can gather
	 * duplicates, such as an interface reached through two paths. The final HashSet removes them
	 * but keeps no order.
	 */
	public static Set<Class<?>> getAllExtendedOrImplementedTypesRecursively(Class<?> clazz) {
		List<Class<?>> res = new ArrayList<>();

		do {
			res.add(clazz);

			// First, add all the interfaces implemented by this class
			Class<?>[] interfaces = clazz.getInterfaces();
			
			if (interfaces.length > 0) {
				res.addAll(Arrays.asList(interfaces));

				// The recursive call adds the interface again along with its own super-interfaces.
				// The repeat disappears when the list becomes a set.
				for (Class<?> interfaze : interfaces) {
					res.addAll(getAllExtendedOrImplementedTypesRecursively(interfaze));
				}
			}

			// Add the super class
			Class<?> superClass = clazz.getSuperclass();

			// Interfaces do not have java.lang.Object as superclass, they have null, so break the cycle and return
			if (superClass == null) {
				break;
			}

			// Now inspect the superclass
			clazz = superClass;

		} while (!"java.lang.Object".equals(clazz.getCanonicalName()));
		
		return new HashSet<>(res);
	}
	
	
	
	

	/**
	 * Packs the selected text, not the whole file, with the file's extension and name. The current
	 * selection is cast to ITextSelection. Another kind of selection throws, and the catch returns
	 * null; a missing editor also gives null.
	 */
	public static FileWorkshop getCurrentFileWorkshopWithSelection(ExecutionEvent event) {
		try {
			IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
			IEditorInput input = editorPart.getEditorInput();
			if(input instanceof FileEditorInput) {
				IFile file = ((FileEditorInput) input).getFile();
				ISelection selection = HandlerUtil.getCurrentSelection(event);
				ITextSelection textSelection = ((ITextSelection)selection);
				

				final String fileExtension = file.getFileExtension();
				final String fileName = file.getName();
				return new FileWorkshop(textSelection.getText(), fileExtension, fileName);
				
				
			}else {
				System.err.println("Could not catch selected text : Input is of instance " + input.getClass().getCanonicalName());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	

	/**
	 * Returns the selection's first and last line, both zero-based as JFace counts them, with 0 in
	 * the two other slots. An empty selection gives the caret line twice, such as 0, 7, 0, 7 for a
	 * caret on the eighth line of the file.
	 */
	public static Position getCurrentPosition(ExecutionEvent event) {
		try {
			IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
			IEditorInput input = editorPart.getEditorInput();
			if(input instanceof FileEditorInput) {				

					ISelection selection = HandlerUtil.getCurrentSelection(event);
					ITextSelection textSelection = ((ITextSelection)selection);

					return new Position(0, textSelection.getStartLine(), 0, textSelection.getEndLine());
			}else {
				System.err.println("Could not catch selected text : Input is of instance " + input.getClass().getCanonicalName());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Gives the selection's line span counted from the start of the trimmed window rather than the
	 * whole file. The span's size, endLine minus startLine, is kept unchanged.
	 */
	public static Position getCurrentPositionWithFileSizeLimitationsToNLines(ExecutionEvent event) {
		try {
			IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
			IEditorInput input = editorPart.getEditorInput();
			if(input instanceof FileEditorInput) {				

					ISelection selection = HandlerUtil.getCurrentSelection(event);
					ITextSelection textSelection = ((ITextSelection)selection);

					// The content window keeps at most MAX_NUMBER_OF_LINES_BEFORE lines above the
					// caret's line, and the caret is at the start or at the end of the selection, so
					// the lines are moved up by the lines the window drops to match the trimmed text.
					// A selection on lines 2000 to 2003 becomes 1500 to 1503 with the caret at its
					// start and 1497 to 1500 with the caret at its end, and one on lines 10 to 12
					// stays 10 to 12.
					int caretLine = textSelection.getStartLine() + ((getCurrentLineOfCursor(editorPart) == textSelection.getOffset())? 0 : (int) textSelection.getText().chars().filter(c -> c == '\n').count());
					int beginLine = textSelection.getStartLine() - Math.max(0, caretLine - MAX_NUMBER_OF_LINES_BEFORE);
					return new Position(0, beginLine, 0, beginLine + (textSelection.getEndLine() - textSelection.getStartLine()));
			}else {
				System.err.println("Could not catch selected text : Input is of instance " + input.getClass().getCanonicalName());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getCurrentLineWithCursorOnAndNLinesAround(ExecutionEvent event) {
		try {
			IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
			IEditorInput input = editorPart.getEditorInput();
			if(input instanceof FileEditorInput) {
				ITextSelection textSelection = (ITextSelection) editorPart.getSite().getSelectionProvider().getSelection();
				int offset = textSelection.getOffset();
				int startLineNumber = textSelection.getStartLine();
				int endLineNumber = textSelection.getEndLine();

				System.err.println("offset : " + offset + ", startLineNumber " + startLineNumber + ", endLineNumber : " + endLineNumber);
				return getCurrentLineOfCaret(editorPart, offset);
			}else {
				System.err.println("Could not catch selected text : Input is of instance " + input.getClass().getCanonicalName());
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Returns a character offset into the document rather than a line number. The text editor is
	 * taken from the part itself or from the selected page of a multi-page editor. The result is 0
	 * when no editor is found or on any failure, which matches a caret at the very start of the
	 * file.
	 */
	public static int getCurrentLineOfCursor(IEditorPart editorPart) {
		try {
			final ITextEditor editor;
			if(editorPart instanceof ITextEditor) {
				editor = ((ITextEditor)editorPart);
			} else if(editorPart instanceof MultiPageEditorPart) {
				MultiPageEditorPart multi = ((MultiPageEditorPart)editorPart);
				Object obj = multi.getSelectedPage();
				if(obj instanceof ITextEditor) {
					editor = ((ITextEditor)obj);
				} else {
					editor = null;
				}
			} else {
				editor = null;
			}
			
			if(editor == null) {
				return 0;
			}

			final Object adapter = editor.getAdapter(ITextOperationTarget.class);
			if (adapter instanceof ITextViewer) {
				final ITextViewer viewer = (ITextViewer) adapter;
				// The widget offset counts only the text shown on screen, so it differs from the
				// document offset when regions are folded. For viewers implementing
				// ITextViewerExtension5 it is mapped back to the model offset.
				final int offset = viewer.getTextWidget().getCaretOffset();
				if (viewer instanceof ITextViewerExtension5) {
					ITextViewerExtension5 extension = (ITextViewerExtension5) viewer;
					return extension.widgetOffset2ModelOffset(offset);
				}
				return offset;
			} else {
				final Control control = editor.getAdapter(Control.class);
				if (!(control instanceof StyledText)) {
					return 0;
				}
				final StyledText styledText = (StyledText) control;
				// This fallback returns the widget offset without any folding mapping.
				return styledText.getCaretOffset();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Two lines on either side of the offset's line, so at most five lines.
	 */
	public static String getCurrentLineOfCaret(IEditorPart editorPart, int offset) {
		return getCurrentLineOfCaret(editorPart, offset, 2, 2);
	}

	/**
	 * Returns the lines around the line that holds the given offset, joined with newline. The
	 * editor is resolved as in getCurrentLineOfCursor. An unresolved editor, an empty document or
	 * any failure gives an empty string.
	 */
	public static String getCurrentLineOfCaret(IEditorPart editorPart, int offset, int lineBefore, int lineAfter) {
		try {
			final ITextEditor editor;
			if(editorPart instanceof ITextEditor) {
				editor = ((ITextEditor)editorPart);
			} else if(editorPart instanceof MultiPageEditorPart) {
				MultiPageEditorPart multi = ((MultiPageEditorPart)editorPart);
				Object obj = multi.getSelectedPage();
				if(obj instanceof ITextEditor) {
					editor = ((ITextEditor)obj);
				} else {
					editor = null;
				}
			} else {
				editor = null;
			}
			
			if(editor == null) {
				return "";
			}
			int caretOffset = offset;

			final Object adapter = editor.getAdapter(ITextOperationTarget.class);
			if (adapter instanceof ITextViewer) {
				final ITextViewer viewer = (ITextViewer) adapter;
				caretOffset = viewer.getTextWidget().getCaretOffset();
				if (viewer instanceof ITextViewerExtension5) {
					ITextViewerExtension5 extension = (ITextViewerExtension5) viewer;
					caretOffset = extension.widgetOffset2ModelOffset(caretOffset);
				}
			} else {
				final Control control = editor.getAdapter(Control.class);
				if (control instanceof StyledText) {
					final StyledText styledText = (StyledText) control;
					caretOffset = styledText.getCaretOffset();
				}
			}

			IDocument document;

			IEditorInput input = editor.getEditorInput();
			document = editor.getDocumentProvider().getDocument(input);
			

			// Zero-based line that contains the offset argument. An offset beyond the document
			// throws, and the catch returns an empty string.
			int currentLine = document.getLineOfOffset(offset);
			
			String text =  document.get();
			if (Strings.isNullOrEmpty(text)) {
				return "";
			}
			// Splitting on newline alone leaves a carriage return at the end of each line of a
			// CRLF file. String.split also drops trailing empty strings, so a text of a, b and two
			// blank lines splits into just a and b.
			String[] lines = text.split("\n");
		    
			// The end index of subList is exclusive. With currentLine 10 and 2 lines either side,
			// the result holds lines 8 to 12: two before the caret line, the caret line itself,
			// and two after. Near the start or end of the file the window is cut short instead of
			// shifted.
			return Arrays.asList(lines)
			.subList(
					Math.max(0, currentLine - lineBefore),
					Math.min(currentLine + lineAfter + 1, lines.length))
			.stream().collect(Collectors.joining("\n"));
		    
		} catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Tells whether the zero-based line has no characters. The length excludes the line delimiter,
	 * and a line holding only spaces counts as not empty. A line number outside the document
	 * throws and gives false, as does an unresolved editor.
	 */
	public static boolean isLineContentEmpty(IEditorPart editorPart, int line) {
		try {
			final ITextEditor editor;
			if(editorPart instanceof ITextEditor) {
				editor = ((ITextEditor)editorPart);
			} else if(editorPart instanceof MultiPageEditorPart) {
				MultiPageEditorPart multi = ((MultiPageEditorPart)editorPart);
				Object obj = multi.getSelectedPage();
				if(obj instanceof ITextEditor) {
					editor = ((ITextEditor)obj);
				} else {
					editor = null;
				}
			} else {
				editor = null;
			}
			
			if(editor == null) {
				return false;
			}

			IDocument document;

			IEditorInput input = editorPart.getEditorInput();
			document = editor.getDocumentProvider().getDocument(input);

			if (document.getLineInformation(line).getLength() == 0) {
				return true;
			} else {
				return false;
			}

		} catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the caret window of up to 1500 lines above and below the caret line, not necessarily
	 * the whole file. A file of at most 1501 lines comes back whole, except for trailing blank
	 * lines dropped by the split.
	 */
	public static String getFileContent(IEditorPart editorPart) {
		try {

			int offset = getCurrentLineOfCursor(editorPart);
			return getCurrentLineOfCaret(editorPart, offset, MAX_NUMBER_OF_LINES_BEFORE, MAX_NUMBER_OF_LINES_AFTER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the first and last document lines the viewer shows, taken from the part itself or
	 * from the selected page of a multi-page editor. Any other case, including an adapter that is
	 * not a text viewer, gives null.
	 */
	public static VisibleLines getVisibleLinesOnScreen(IEditorPart editorPart) {
		try {

			if(editorPart instanceof ITextEditor) {
				ITextEditor editor = ((ITextEditor)editorPart);
				final Object adapter = editor.getAdapter(ITextOperationTarget.class);
				if (adapter instanceof ITextViewer) {
					final ITextViewer viewer = (ITextViewer) adapter;
					int bottomIndex = viewer.getBottomIndex();
					int topIndex = viewer.getTopIndex();
					return new VisibleLines(topIndex, bottomIndex);
				}
			} else if(editorPart instanceof MultiPageEditorPart) {
				MultiPageEditorPart multi = ((MultiPageEditorPart)editorPart);
				Object obj = multi.getSelectedPage();
				if(obj instanceof ITextEditor) {
					ITextEditor editor = ((ITextEditor)obj);
					final Object adapter = editor.getAdapter(ITextOperationTarget.class);
					if (adapter instanceof ITextViewer) {
						final ITextViewer viewer = (ITextViewer) adapter;
						int bottomIndex = viewer.getBottomIndex();
						int topIndex = viewer.getTopIndex();
						return new VisibleLines(topIndex, bottomIndex);
					}
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Joins the canonical names of the whole type set, each followed by " ; ", so the string ends
	 * with the separator. The order follows the HashSet. A local or anonymous class has no
	 * canonical name and shows as null.
	 */
	public static String getHierarchy(Class<?> c) {
		Set<Class<?>> hierarchies = getAllExtendedOrImplementedTypesRecursively(c);
		String hierarchy = "";
		for (Class<?> cl : hierarchies) {
			hierarchy += cl.getCanonicalName() + " ; ";
		}
		return hierarchy;
	}
	
	public static String getLinesBetweenPositions(IEditorPart editorPart, int start, int end) {
		try {
			final ITextEditor editor;
			if(editorPart instanceof ITextEditor) {
				editor = ((ITextEditor)editorPart);
			} else if(editorPart instanceof MultiPageEditorPart) {
				MultiPageEditorPart multi = ((MultiPageEditorPart)editorPart);
				Object obj = multi.getSelectedPage();
				if(obj instanceof ITextEditor) {
					editor = ((ITextEditor)obj);
				} else {
					editor = null;
				}
			} else {
				editor = null;
			}
			
			if(editor == null) {
				return "";
			}

			IDocument document;

			IEditorInput input = editorPart.getEditorInput();
			document = editor.getDocumentProvider().getDocument(input);
			
			String text =  document.get();
			if (Strings.isNullOrEmpty(text)) {
				return "";
			}
			String[] lines = text.split("\n");
			return Arrays.asList(lines)
			.subList(
					Math.max(0, start),
					Math.min(end, lines.length))
			.stream().collect(Collectors.joining("\n"));
		    
			
		    
		} catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Opens the address in a workbench browser created under a fixed id. A malformed address or a
	 * browser that cannot be created is printed and ignored.
	 */
	public static void openBrowser(String url)  {
		
		try {
			IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
			browserSupport.createBrowser("craft-tag-reference-battle").openURL(new URL(url));
		} catch (PartInitException | MalformedURLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the workspace-relative path with the platform's separator, such as
	 * /proj/src/Foo.java on Linux. Inputs that are not workspace files give an empty string.
	 */
	public static String getCurrentFilePath(IEditorPart editorPart) {
		try {
			IEditorInput input = editorPart.getEditorInput();
			if(!(input instanceof FileEditorInput)) {
				return "";
			}
			
			IFile file = ((FileEditorInput) input).getFile();
			return file.getFullPath().toOSString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Same extension lookup as the event-based variant, but it takes the part directly and logs
	 * nothing for non-file inputs.
	 */
	public static String getCurrentFileLang(IEditorPart editorPart) {
		try {
			IEditorInput input = editorPart.getEditorInput();
			if(!(input instanceof FileEditorInput)) {
				return "";
			}
			
			IFile file = ((FileEditorInput) input).getFile();
			return file.getFileExtension();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	
	} 
	
	/**
	 * Shows a negative result as a warning on the given line under the negative marker type. The
	 * returned marker is not kept here, so removePositiveAndNegativeMarkers is what clears these
	 * markers.
	 */
	public static void displayNegativeMarker(IEditorPart editorPart, int line, String message) {
		displayMarker(editorPart, line, VELDEDEX_NEGATIVE_MARKER, IMarker.SEVERITY_WARNING, message);
	}
	
	
	/**
	 * Creates one marker of the given type on the editor's file and returns it. It returns null
	 * when no document or file is found or when creation fails. The editor and document lookup
	 * goes through Display.syncExec, which runs it on the UI thread and waits, so the two one-slot
	 * arrays are filled before the checks below. The arrays are needed because the lambda can only
	 * capture effectively final variables. Marker creation itself runs on the calling thread.
	 */
	public static IMarker displayMarker(IEditorPart editorPart, int line, String markerId, int severity, String message) {
	    ITextEditor[] editor = new ITextEditor[1];
	    IDocument[] document = new IDocument[1];
	    
	    // Get editor and document
	    Display.getDefault().syncExec(() -> {
	        if(editorPart instanceof ITextEditor) {
	            editor[0] = ((ITextEditor)editorPart);
	        } else if(editorPart instanceof MultiPageEditorPart) {
	            MultiPageEditorPart multi = ((MultiPageEditorPart)editorPart);
	            try {
	                Object obj = multi.getSelectedPage();
	                if(obj instanceof ITextEditor) {
	                    editor[0] = ((ITextEditor)obj);
	                }
	            } catch (Exception pageError) {
	                System.err.println("Error getting selected page: " + pageError.getMessage());
	                pageError.printStackTrace();
	            }
	        }
	        
	        // Try to get document
	        IEditorInput editorInput = editorPart.getEditorInput();
	        
	        // First try to get document from editor
	        if (editor[0] != null) {
	            document[0] = editor[0].getDocumentProvider().getDocument(editorInput);
	            if (document[0] == null) {
	                // Try getting document from text viewer
	                final Object adapter = editor[0].getAdapter(ITextOperationTarget.class);
	                if (adapter instanceof ITextViewer) {
	                    ITextViewer viewer = (ITextViewer) adapter;
	                    document[0] = viewer.getDocument();
	                }
	            }
	        } else {
	            // Try to get document directly from input
	            if (editorInput instanceof FileEditorInput) {
	                IFile contentFile = ((FileEditorInput) editorInput).getFile();
	                // Without an editor, the file is read as UTF-8 into a detached Document,
	                // joined with newline, only to locate line offsets. A read error leaves the
	                // document null.
	                try (InputStream is = contentFile.getContents()) {
	                    String contents = new BufferedReader(
	                        new InputStreamReader(is, StandardCharsets.UTF_8))
	                        .lines()
	                        .collect(Collectors.joining("\n"));
	                    document[0] = new Document(contents);
	                } catch (Exception fileError) {
	                    System.err.println("Error reading file contents: " + fileError.getMessage());
	                }
	            }
	        }
	    });
	    
	    // Without a document there is no line to attach the marker to
	    if (document[0] == null) {
	        System.err.println("Could not obtain document - aborting marker creation");
	        return null;
	    }
	    
	    try {
	        // The line is zero-based. A line beyond the document throws BadLocationException, and
	        // the catch returns null.
	        IRegion lineInfo = document[0].getLineInformation(line);
	        int offset = lineInfo.getOffset();
	        int currentLine = document[0].getLineOfOffset(offset);
	        int normalizedLine = Math.min(currentLine + 1, document[0].getNumberOfLines());
	        
	        // Calculate character start and end positions
	        IRegion region = document[0].getLineInformation(
	            document[0].getLineOfOffset(offset));
	        
	        IEditorInput input = editorPart.getEditorInput();
	        
	        if (input instanceof FileEditorInput) {
	            IFile file = ((FileEditorInput) input).getFile();
	            
	            // Find existing markers
	            IMarker[] markers = file.findMarkers(markerId, true, IResource.DEPTH_ZERO);
	            
	            Map<String, Object> markerAttributes = new HashMap<String, Object>();
	            markerAttributes.put(IMarker.SEVERITY, severity);
	            markerAttributes.put(IMarker.MESSAGE, message);
	            markerAttributes.put(IMarker.TEXT, message);
	            markerAttributes.put(IMarker.LINE_NUMBER, normalizedLine);
	            // The character range covers the line's text without its delimiter. For example,
	            // offset 120 and length 30 give a start of 120 and an end of 150.
	            markerAttributes.put(IMarker.CHAR_START, region.getOffset());
	            markerAttributes.put(IMarker.CHAR_END, region.getOffset() + region.getLength());
	            
	            // Each call adds a new marker. Markers already on the line stay, so repeated calls
	            // on one line stack up.
	            IMarker marker = file.createMarker(markerId);
	            marker.setAttributes(markerAttributes);
	            
	            markers = file.findMarkers(markerId, true, IResource.DEPTH_ZERO);
	            
	            return marker;
	        } else {
	            System.err.println("Input is not FileEditorInput: " + input.getClass().getName());
	        }
	    } catch (Exception e) {
	        System.err.println("Error creating marker:");
	        e.printStackTrace();
	    }

	    return null;
	}

	/**
	 * Deletes a single marker and skips null, such as the null that displayMarker returns on
	 * failure. A deletion error is printed.
	 */
	public static void removeMarker(IMarker marker) {
		if (marker != null) {
			try {
				marker.delete();
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes every marker of both fixed types from the part's file, subtypes included. A
	 * multi-page part with no input uses its selected page's input. An input that is not a
	 * FileEditorInput is adapted to IFile, and when no file results nothing is deleted.
	 */
	public static void removePositiveAndNegativeMarkers(IEditorPart editorPart) {
		if (editorPart == null)
			return;
		IFile file = null;
		IEditorInput input = editorPart.getEditorInput();
		if (input == null && editorPart instanceof MultiPageEditorPart) {
			MultiPageEditorPart multiPageEditor = (MultiPageEditorPart) editorPart;
			Object obj = multiPageEditor.getSelectedPage();
			if (obj instanceof ITextEditor) {
				input = ((ITextEditor) obj).getEditorInput();
			} else {
				System.err.println("Input is not a valid ITextEditor " + obj.getClass().getCanonicalName());
			}
		}

		if (input instanceof FileEditorInput) {
			file = ((FileEditorInput) input).getFile();

		} else if (input != null) {
			file = input.getAdapter(IFile.class);
		}


		if (file != null) {
			try {
				// The true flag also removes markers whose type is a subtype of the given one.
				// Infinite depth covers members below the resource, which for a single file is
				// just the file.
				file.deleteMarkers(VELDEDEX_POSITIVE_MARKER, true, IResource.DEPTH_INFINITE);
				file.deleteMarkers(VELDEDEX_NEGATIVE_MARKER, true, IResource.DEPTH_INFINITE);

			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Expects a text editor: any other part makes the cast throw ClassCastException, and nothing
	 * here catches it. An empty document counts as one line.
	 */
	public static int getNumberOfLinesInOpenEditor(IEditorPart editorPart) {
		IEditorInput input = editorPart.getEditorInput();
		IDocument document = ((ITextEditor)editorPart).getDocumentProvider().getDocument(input);
		return document.getNumberOfLines();
	}
}
