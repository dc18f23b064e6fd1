package com.veldedex.stubs;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Stands in for a file of the Eclipse workspace ({@link IFile}), which exists only inside a running Eclipse IDE:
 * a real file on disk under a workspace path such as /proj/src/Foo.java, its markers kept in memory. No marker
 * type has a subtype here, so a marker matches a type when it is of that type, or of any type when none is
 * given; a file has no children, so the depth changes nothing.
 */
public class WorkspaceFile {

	private final java.nio.file.Path disk;
	private final IPath fullPath;
	private final List<Marker> markers = new ArrayList<>();

	private WorkspaceFile(java.nio.file.Path disk, String workspacePath) {
		this.disk = disk;
		this.fullPath = new Path(workspacePath);
	}

	public static IFile open(java.nio.file.Path disk, String workspacePath) {
		return StandIn.proxy(IFile.class, new WorkspaceFile(disk, workspacePath)::answer);
	}

	private Object answer(String method, Object[] args) throws Exception {
		switch (method) {
		case "getName":
			return fullPath.lastSegment();
		case "getFileExtension":
			return fullPath.getFileExtension();
		case "getFullPath":
			return fullPath;
		case "getContents":
			return Files.newInputStream(disk);
		case "createMarker":
			Marker marker = new Marker((String) args[0]);
			markers.add(marker);
			return marker.proxy;
		case "findMarkers":
			return markers.stream().filter(m -> m.isOf(args[0])).map(m -> m.proxy).toArray(IMarker[]::new);
		case "deleteMarkers":
			markers.removeIf(m -> m.isOf(args[0]));
			return null;
		default:
			throw StandIn.unsupported(method);
		}
	}

	/** A marker on this file. */
	private class Marker {

		private final String type;
		private final Map<String, Object> attributes = new HashMap<>();
		private final IMarker proxy = StandIn.proxy(IMarker.class, this::answer);

		private Marker(String type) {
			this.type = type;
		}

		private boolean isOf(Object markerType) {
			return markerType == null || type.equals(markerType);
		}

		@SuppressWarnings("unchecked")
		private Object answer(String method, Object[] args) {
			switch (method) {
			case "getType":
				return type;
			case "getAttribute":
				return attributes.get(args[0]);
			case "setAttributes":
				attributes.putAll((Map<String, Object>) args[0]);
				return null;
			case "delete":
				markers.remove(this);
				return null;
			default:
				throw StandIn.unsupported(method);
			}
		}
	}
}
