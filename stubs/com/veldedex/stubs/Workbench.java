package com.veldedex.stubs;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Stands in for the Eclipse workbench, which runs only inside a running Eclipse IDE: its window and page with
 * an active editor, the command event that it fills when a command runs, and an editor that is neither a text
 * nor a multi-page editor, as an image editor would be.
 */
public class Workbench {

	private Workbench() {
	}

	public static ExecutionEvent commandEvent(IEditorPart activeEditor, ISelection selection) {
		IWorkbenchPage page = StandIn.proxy(IWorkbenchPage.class, "getActiveEditor", activeEditor);
		IWorkbenchWindow window = StandIn.proxy(IWorkbenchWindow.class, "getActivePage", page);
		EvaluationContext context = new EvaluationContext(null, selection);
		context.addVariable(ISources.ACTIVE_EDITOR_NAME, activeEditor);
		context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, window);
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
		return new ExecutionEvent(null, Map.of(), null, context);
	}

	public static IEditorPart otherEditor(IEditorInput input) {
		return StandIn.proxy(IEditorPart.class, "getEditorInput", input);
	}
}
