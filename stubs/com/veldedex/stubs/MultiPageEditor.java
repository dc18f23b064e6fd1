package com.veldedex.stubs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Stands in for a multi-page editor of the Eclipse workbench, which runs only inside a running Eclipse IDE: its
 * selected page is a text editor, and its input is that editor's file. The workbench's preference store is a
 * plain JFace one here.
 */
public class MultiPageEditor extends MultiPageEditorPart {

	private final ITextEditor page;

	public MultiPageEditor(ITextEditor page) {
		this.page = page;
		setInput(page.getEditorInput());
	}

	@Override
	public Object getSelectedPage() {
		return page;
	}

	@Override
	protected IPreferenceStore getAPIPreferenceStore() {
		return new PreferenceStore();
	}

	@Override
	protected void createPages() {
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
