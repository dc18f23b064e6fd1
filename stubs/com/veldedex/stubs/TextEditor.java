package com.veldedex.stubs;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Stands in for a text editor of the Eclipse workbench ({@link ITextEditor}), which runs only inside a running
 * Eclipse IDE: it loads a workspace file into a JFace document and shows it in a real projection viewer, the
 * viewer of Eclipse's text editors, in an SWT shell of its own.
 */
public class TextEditor {

	private TextEditor() {
	}

	public static ITextEditor open(IFile file) throws Exception {
		Document document;
		try (InputStream contents = file.getContents()) {
			document = new Document(new String(contents.readAllBytes(), StandardCharsets.UTF_8));
		}
		Shell shell = new Shell(Display.getDefault());
		shell.setText(file.getName());
		shell.setLayout(new FillLayout());
		ProjectionViewer viewer = new ProjectionViewer(shell, null, null, false, SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setDocument(document, new AnnotationModel());
		shell.setSize(800, 600);
		shell.open();

		FileEditorInput input = new FileEditorInput(file);
		IDocumentProvider documentProvider = StandIn.proxy(IDocumentProvider.class, "getDocument", document);
		IEditorSite site = StandIn.proxy(IEditorSite.class, "getSelectionProvider", viewer);
		return StandIn.proxy(ITextEditor.class, (method, args) -> {
			switch (method) {
			case "getEditorInput":
				return input;
			case "getDocumentProvider":
				return documentProvider;
			case "getSite":
				return site;
			case "getAdapter":
				return args[0] == ITextOperationTarget.class ? viewer : null;
			default:
				throw StandIn.unsupported(method);
			}
		});
	}
}
