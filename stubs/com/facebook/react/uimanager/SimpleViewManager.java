// Stand-in for React Native's SimpleViewManager (the host bridge is not part of this project): a view manager for views without children.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
