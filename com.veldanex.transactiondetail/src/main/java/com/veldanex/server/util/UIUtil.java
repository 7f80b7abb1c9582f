/*
 * Refreshes or raises a view only if it is already open in the active page of the active window.
 * Nothing happens when the workbench is not running, when no window or page is active, or when the
 * view is not open.
 */
package com.veldanex.server.util;

import java.lang.reflect.Method;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * 界面工具.
 */
public class UIUtil {

	/** 重新加载视图数据(调用视图的 public void refresh()) */
	public static final int REFRESH_DATA = 1;

	/** 将视图显示到前面(不抢焦点) */
	public static final int BRING_TO_TOP = 2;

	/**
	 * 刷新视图, 仅当该视图已在当前页面打开时; 视图多在其他插件中, 故 refresh() 以反射调用.
	 */
	public static void refreshView(String viewId, int action) {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		IViewPart view = page == null ? null : page.findView(viewId);
		if (view == null) {
			return;
		}
		try {
			if (action == REFRESH_DATA) {
				// getMethod finds only a public no-argument refresh, including an inherited one.
				// Other reflection or invocation failures are printed, not thrown.
				Method refresh = view.getClass().getMethod("refresh");
				refresh.invoke(view);
			} else if (action == BRING_TO_TOP) {
				page.bringToTop(view);
			}
		} catch (NoSuchMethodException e) {
			// 视图没有 refresh(), 无需刷新
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
