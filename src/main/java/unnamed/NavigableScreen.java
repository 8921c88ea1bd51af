/*
 * Serves as the base for screens that carry their own command set and keep a stack of child
 * screens in overlays. pushChild puts a screen on top, or moves it back to the top, and shifts
 * focus to it from the previous top child or from the owner. activate then installs that screen's
 * command set on the root's canvas and refreshes the root. removeChild reverses this, handing
 * focus and commands to the new top, and passes the request on to the owner when the screen is not
 * on this stack.
 */
package unnamed;

public abstract class NavigableScreen extends WidgetItem {

	public final CommandManager commandSet;

	public String title;


	public abstract void buildScreen();


	public final CommandManager getCommandSet() {
		return commandSet;
	}


	public NavigableScreen() {
		setFocusable(false);
		commandSet = new CommandManager();
		// Runs during construction. commandSet is already set, but a subclass's field initialisers
		// and constructor body have not run yet.
		buildScreen();
	}


	public final NavigableScreen getScreen() {
		return this;
	}


	public void onVisibilityChanged(boolean b) {
		super.onVisibilityChanged(b);
		// Refreshes only when the screen becomes visible.
		if (b) {
			refresh();
		}
	}


	public void refresh() {
		RootScreen root = getRoot();
		if (root != null) {
			root.refresh();
		}
	}


	public final void applyCommandSet() {
		RootScreen root = getRoot();
		if (root != null) {
			CommandSetHolder canvas = root.canvas;
			if (canvas != null) {
				canvas.setCurrentCommandSet(commandSet);
			}
		}

	}


	// Descends through the nested child stacks to the top-most screen.
	public final ManagedScreen getActiveChild() {
		ManagedScreen child;
		// deepest starts at the top of this screen's stack, and each pass moves to the top of the
		// current child's stack until that stack is empty. Example: if this has A on top and A has
		// B, which has no children, the result is B.
		ManagedScreen deepest = child = overlays.isEmpty() ? null : (ManagedScreen) overlays.peek();
		while (child != null) {
			if ((child = child.overlays.isEmpty() ? null : (ManagedScreen) child.overlays.peek()) != null) {
				if (child == this) {
					throw new IllegalStateException("Screen can't be a child of itself");
				}
				deepest = child;
			}
		}
		return deepest;
	}


	public final boolean pushChild(ManagedScreen screen) {

		boolean soughtScreen = false;

		if (screen != null) {
			// Only a screen attached to another container is refused; one on this stack is
			// handled below.
			if (screen.parent != null && screen.parent != this) {
				throw new IllegalStateException("ChildScreen is already attached to container");
			}
			// Stack.search returns 1 for the top entry, larger numbers for lower ones and -1 when
			// absent. A screen already on top is left alone and false is returned.
			int position = overlays.search(screen);
			if (position != 1) {
				// Read before the stack changes, so this is the screen that is losing focus.
				ManagedScreen currentChild = getActiveChild();

				// The screen is already lower in the stack, so it moves to the top without being
				// attached again or told it is visible.
				if (position > 1) {
					overlays.removeElement(screen);
					overlays.push(screen);
				}
				else {
					// A new screen is attached to this container and marked visible before focus
					// moves to it.
					screen.setOwner(this);
					screen.setParent(this);
					overlays.push(screen);
					screen.onVisibilityChanged(true);
				}

				// The previous focus holder, the top child or else the owner, is notified with 2
				// and the pushed screen with 1, and each call names the other.
				Widget oldFocus;
				if (currentChild == null) {
					oldFocus = this.owner;
					if (oldFocus != null) {
						oldFocus.onFocus(this, 2, screen);
					}
				}
				else {
					currentChild.onFocus(this, 2, screen);
					oldFocus = currentChild;
				}

				screen.onFocus(this, 1, oldFocus);
				screen.requestRepaint();

				// The screen must be a NavigableScreen, or this cast throws ClassCastException.
				activate((NavigableScreen) screen);

				soughtScreen = true;
			}
		}

		return soughtScreen;
	}


	public final boolean removeChild(ManagedScreen screen) {

		boolean soughtScreen = false;

		if (screen != null) {
			int index = overlays.indexOf(screen);

			if (index >= 0) {
				screen.setOwner(null);
				screen.setParent((Container) null);
				overlays.removeElementAt(index);
				// The screen is removed before this lookup, so the new top is found. With no
				// children left, focus returns to the owner.
				Widget newFocus = getActiveChild();
				if (newFocus == null) {
					newFocus = this.owner;
				}

				// Only a screen that had focus is told it lost it.
				if (screen.hasFocus()) {
					screen.onFocus(this, 2, newFocus);
				}

				if (newFocus != null) {
					newFocus.onFocus(this, 1, screen);
				}

				// Falls back to this screen when the stack is empty, so its own commands return.
				NavigableScreen currentScreen = getCurrentScreen();
				if (currentScreen != null) {
					activate(currentScreen);
				}

				screen.onVisibilityChanged(false);
				requestRepaint();
				soughtScreen = true;
			}
			else {
				// The screen is not on this stack, so the owner is asked to remove it and its
				// result is returned.
				Container container = this.owner;
				if (container != null) {
					soughtScreen = container.removeChild(screen);
				}
			}
		}

		return soughtScreen;
	}


	public final NavigableScreen getCurrentScreen() {
		NavigableScreen currentScreen = getActiveChild();
		if (currentScreen == null) {
			currentScreen = getScreen();
			if (currentScreen == null) {
				currentScreen = getRoot();
			}
		}

		return currentScreen;
	}


	private void activate(NavigableScreen screen) {
		screen.applyCommandSet();
		refresh();
	}


	public void updateActiveScreen() {
		Widget currentWidget = getRoot();
		if (currentWidget != null) {
			// Takes the root's bounds so this screen covers the same area.
			setBounds(currentWidget.bounds);
		}
	}
}
