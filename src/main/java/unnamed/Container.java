/*
 * A widget that holds child widgets, one focused child, a stack of overlays and a link to the
 * container that owns it. Focus changes notify the old and new child and move their commands into
 * the CommandManager found through getScreen up the owner chain. Key presses go to the active
 * screen, then the focused child, then this container's own handleKey, which moves focus through
 * the Navigator. Painting draws background, children, foreground and overlays, each clipped and
 * translated to its own bounds. Repaint requests, root and screen lookups and screen operations
 * climb the owner chain until a container without an owner ends them.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Container extends Widget {
   /**
    * Child widgets in insertion order; focusIndex caches a position in this vector.
    */
   public Vector children;
   public Widget focused;
   /**
    * Cached position of focused in children, or -1. indexOfCached trusts it only while the element
    * at that index is still the same widget, so removals that shift the vector fall back to a
    * search.
    */
   private int focusIndex = -1;
   /**
    * Overlay widgets; paint(Graphics) draws them above everything else only while an active screen
    * exists, and they are told of visibility changes after the children.
    */
   public Stack overlays = new Stack();
   /**
    * Scratch rectangle reused by paint(Graphics) to hold the caller's clip.
    */
   private Rect clip = new Rect();
   /**
    * Parent in the owner chain, assigned in setOwner after its cycle check.
    */
   public Container owner;
   /**
    * Supplies focus order, layout and measurement; when null, focusNext and focusPrevious clear
    * the focus and measure resets the size.
    */
   public Navigator navigator;

   public Container() {
      this.children = new Vector(2, 1);
   }
   
   /**
    * setOwner runs its cycle check before the base class records the parent, so an illegal parent
    * throws before the base class is called.
    */
   public final void setParent(Container parent) {
      setOwner(parent);
      super.setParent(parent);
   }

   public void setOwner(Container parentVal) {
      if (parentVal != null) {
         // Walks up from the proposed parent; reaching this container means it would become its
         // own ancestor. Example: if B is owned by A, then A.setOwner(B) visits B, then A, and
         // throws.
         Container ancestor = parentVal;

         do {
            if (ancestor == this) {
               throw new IllegalArgumentException("Illegal parent");
            }

            ancestor = ancestor.getOwner();
         } while(ancestor != null);
      }

      // Null is accepted and detaches this container from the chain.
      this.owner = parentVal;
   }
   
   public final boolean isFocused(Widget w) {
      return w != null && w == this.focused;
   }
   
   public final boolean setFocus(Widget w) {
      // With no children the focus is cleared whatever w is. Otherwise a widget that is not a
      // child is still focused, with index -1, and later lookups fall back to searching children.
      return this.children.size() <= 0 
            ? this.setFocus((Widget)null, -1) 
            : this.setFocus(w, this.indexOf(w));
   }

   /**
    * The old focus gets flag 2 and its commands removed only when it differs from x. The new
    * focus gets flag 1 and its commands added only while this container has focus and x has
    * not. The result is true in that case, or when an existing focus is cleared. applyCommands runs
    * only when adding or removing commands reports a change.
    */
   public final boolean setFocus(Widget x, int y) {
      Widget focus = this.focused;
      boolean redraw = false;
      boolean focus1;
      // isFocused here only rules out null, because focus was read from focused; the old widget
      // hears flag 2 only when it is being replaced.
      if (isFocused(focus) && focus != x) {
         focus.onFocus(this, 2, x);
         if (removeCommandsOf(focus)) {
            redraw = true;
         }
      }

      // Clearing reports true only if something was focused before.
      if (x == null) {
         this.focusIndex = -1;
         focus1 = focus != null;
      } else {
         this.focusIndex = y;
         // While this container lacks focus, a target that still has focus is told to drop it
         // (flag 2) and its commands are removed.
         if (this.hasFocus()) {
            if (!x.hasFocus()) {
               x.onFocus(this, 1, focus);
               if (addCommandsOf(x)) {
                  redraw = true;
               }
               
               focus1 = true;
            } else {
               focus1 = false;
            }
         } else if (x.hasFocus()) {
            x.onFocus(this, 2, null);
            if (removeCommandsOf(x)) {
               redraw = true;
            }
            
            focus1 = false;
         } else {
            focus1 = false;
         }
      }

      // The field changes only after the callbacks, so during those onFocus calls focused still
      // names the previous widget.
      this.focused = x;
      if (redraw) {
         // Commands are applied once, even when both the removal and the addition changed the set.
         this.applyCommands();
      }
      
      return focus1;
   }
   
   public final boolean focusNext(Widget w) {
      boolean focued = false;
      if (this.navigator == null) {
         focued = setFocus(null, -1);
      } else {
         // Finds w's index, using the cached focusIndex when it still matches; a widget that is
         // not a child gives -1 to the navigator.
         int index = this.indexOfCached(w);
         
         int x;
         // A negative result from the navigator leaves focus unchanged and the method returns
         // false.
         if ((x = this.navigator.findNext(index)) >= 0) {
            focued = setFocus(this.getChild(x), x);
         }
      }
      
      return focued;
   }

   public final boolean focusPrevious(Widget w) {
      boolean focused = false;
      if (this.navigator == null) {
         focused = setFocus(null, -1);
      } else {
         int index = this.indexOfCached(w);
         int x;
         // Same steps as focusNext, stepping backward with findPrevious.
         if ((x = this.navigator.findPrevious(index)) >= 0) {
            focused = setFocus(this.getChild(x), x);
         }
      }
      
      return focused;
   }
   
   /**
    * Events this container sends to itself are dropped unless the flag is 4, which is then handled
    * as a gain (1). The hook, the base class and the focused child are notified in that order, and
    * only then are commands added or removed.
    */
   public final void onFocus(Container from, int flag, Widget target) {
      if (from == this) {
         if (flag != 4) {
            return;
         }
         
         flag = 1;
      }
      
      this.onFocusChanged(from, flag, target);
      super.onFocus(from, flag, target);
      Widget focused;
      if ((focused = this.focused) != null) {
         focused.onFocus(from, flag, target);
      }
      
      this.updateFocusCommands(flag);
   }

   public final void addChild(Widget w) {
      // A widget that already has any parent, including this container, is ignored, so it must be
      // detached before it can move. For a Container child, setParent can throw on a cycle before
      // the child is added.
      if (w != null && w != this && w.parent == null) {
         w.setParent(this);
         // The contains check keeps the vector free of duplicates.
         if (!this.children.contains(w)) {
            this.children.addElement(w);
         }
      }
      
   }

   /**
    * The widget's commands are removed after it is detached. If it held focus, focusNext runs after
    * removal, so its lookup no longer finds the widget and the navigator gets index -1.
    */
   public final void detachChild(Widget w) {
      if (w != null) {
         this.children.removeElement(w);
         w.setParent((Container)null);
         removeCommandsOf(w, this.getCommandSet());
         if (this.navigator != null) {
            this.navigator.removeItem(w);
         }

         if (w == this.focused) {
            this.focusNext(w);
         }

      }
   }
   
   /**
    * The argument is ignored: the focused child's commands go to the set from getCommandSet, and
    * the result is false when there is no focus or no set.
    */
   public boolean addCommands(CommandManager cmd) {
      return addCommandsOf(this.focused, this.getCommandSet());
   }
   
   /**
    * Mirror of addCommands, taking the focused child's commands out of the same set.
    */
   public boolean removeCommands(CommandManager cmd) {
      return removeCommandsOf(this.focused, this.getCommandSet());
   }

   private boolean removeCommandsOf(Widget w) {
      return removeCommandsOf(w, this.getCommandSet());
   }

   /**
    * Returns false when either the widget or the set is null, so callers may pass an empty focus
    * or a missing set.
    */
   private static boolean removeCommandsOf(Widget w, CommandManager cmd) {
      if (w != null && cmd != null) {
         return w.removeCommands(cmd);
      }

      return false;
   }
   
   private boolean addCommandsOf(Widget w) {
      return addCommandsOf(w, this.getCommandSet());
   }

   private static boolean addCommandsOf(Widget w, CommandManager cmd) {
      if (w != null && cmd != null) {
         return w.addCommands(cmd);
      }
      
      return false;
   }
   
   /**
    * Order of precedence: suppressed state, then the active screen, then this container's own
    * handler (no focus, or an invisible focus with an arrow key), then the focused child. The result
    * is false whenever the event is forwarded.
    */
   public boolean onKeyRepeat(int code, int action) {
      boolean event;
      Widget active = this.getActiveChild();
      Widget focused = this.focused;
      if (this.isSuppressed()) {
         event = this.handleSuppressed();
      } else if (active != null) {
         event = false;
         active.onKeyRepeat(code, action);
      } else if (focused == null || !focused.isVisible() && isArrowKey(code, action)) {
         event = this.handleKeyRepeat(code, action);
      } else {
         event = false;
         focused.onKeyRepeat(code, action);
      }

      return event;
   }

   /**
    * With an active screen the key goes to it and counts as handled, so handleKey is skipped.
    * Otherwise a false result from handleSuppressed or the focused child, or having no focused
    * child, lets handleKey try to move focus.
    */
   public boolean onKeyPress(int code, int action) {
      boolean event = false;
      Widget active = this.getActiveChild();
      Widget focused = this.focused;
      if (this.isSuppressed()) {
         event = this.handleSuppressed();
      } else if (active != null) {
         event = true;
         active.onKeyPress(code, action);
      } else if (focused != null) {
         event = focused.onKeyPress(code, action);
      }
      
      if (!event) {
         event = this.handleKey(code, action);
      }

      return event;
   }

   public boolean handleKey(int code, int action) {
      boolean event = false;
      // Digits, '#' and '*' never move focus and return false.
      if (code >= 48 && code <= 57) {
         event = false;
      } else if (code != 35 && code != 42) {
         // Other keys move focus by action: 1 to the previous widget, 6 to the next; any other
         // action returns false.
         if (action == 1) {
            event = this.focusPrevious(this.focused);
         } else if (action == 6) {
            event = this.focusNext(this.focused);
         }
      } else {
         event = false;
      }
      
      return event;
   }

   public boolean handleKeyRepeat(int code, int action) {
      return false;
   }
   
   public boolean handleSuppressed() {
      return false;
   }
   
   /**
    * Overridable hook; while it returns true, onKeyPress and onKeyRepeat hand keys to
    * handleSuppressed instead of the active screen or the focused child.
    */
   public boolean isSuppressed() {
      return false;
   }
   
   // True for actions 1, 2, 5 and 6 unless the key is a digit, '#' or '*'.
   public static boolean isArrowKey(int code, int type) {
      if (type != 1 && type != 6 && type != 2) {
         if (type == 5) {
            if (code >= 48 && code <= 57) {
               return false;
            }

            if (code == 35) {
               return false;
            }

            if (code == 42) {
               return false;
            }

            return true;
         }

         return false;
      }

      if (code >= 48 && code <= 57) {
         return false;
      }

      if (code == 35) {
         return false;
      }

      if (code == 42) {
         return false;
      }

      return true;
   }
         
   /**
    * Repaints this container's whole bounds through the owner chain.
    */
   public final void requestRepaint() {
      this.repaintCanvas();
   }
   
   /**
    * Child bounds are in this container's coordinates, so they pass straight to repaintRegion2.
    */
   public final void repaintChild(Widget child) {
      Rect rect = child.bounds;
      this.repaintRegion2(rect.left, rect.top, rect.width, rect.height);
   }

   public final void repaintRegion(int a1, int a2, int a3, int a4) {
      this.repaintRegion2(a1, a2, a3, a4);
   }
   
   /**
    * Forwards to every child and then every overlay; the sizes are read once before each loop.
    */
   public void onVisibilityChanged(boolean visible) {
      int size = this.children.size();

      int i;
      for(i = 0; i < size; ++i) {
         Widget child = (Widget)this.children.elementAt(i);
         child.onVisibilityChanged(visible);
      }

      i = this.overlays.size();

      for(int j = 0; j < i; ++j) {
         Widget overlay = (Widget)this.overlays.elementAt(j);
         overlay.onVisibilityChanged(visible);
      }

   }

   /**
    * The area is filled with foregroundColor only when the widget is not transparent.
    */
   public void paint(Graphics g, Rect area) {
      if (!this.isTransparent()) {
         g.setColor(this.foregroundColor);
         g.fillRect(area.left, area.top, area.width, area.height);
      }

   }

   public void paintForeground(Graphics g, Rect area) {}
   
   public void paint(Graphics g) {
      ManagedScreen screen = this.getActiveChild();
      // The caller's translation is saved so each child's translate can be undone by difference
      // after it paints.
      int px = g.getTranslateX();
      int py = g.getTranslateY();
      // The incoming clip is captured once and serves as the base for every child, the foreground
      // and the final restore.
      this.clip.setBounds(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
      // A modal active screen is painted alone, skipping this container's background, children,
      // foreground and overlays.
      if (screen != null && screen.modal) {
         this.paintChild(g, screen, this.clip);
      } else {
         this.paint(g, this.clip);
         this.paintChildren(g, this.clip.left, this.clip.top, this.clip.width, this.clip.height);
         // The foreground draws over the children, limited to the caller's clip intersected with
         // this container's size.
         g.setClip(this.clip.left, this.clip.top, this.clip.width, this.clip.height);
         g.clipRect(0, 0, this.bounds.width, this.bounds.height);
         this.paintForeground(g, this.clip);
         // Overlays are drawn only while some active screen exists, and only those with flag bit 2
         // set whose bounds meet the clip.
         if (screen != null) {
            int size = this.overlays.size();

            for(int i = 0; i < size; ++i) {
               Widget overlay = (Widget)this.overlays.elementAt(i);
               Rect rect = overlay.bounds;
               if (rect.intersects(this.clip) && (overlay.flags & 2) != 0) {
                  g.setColor(0);
                  g.setStrokeStyle(0);
                  g.setClip(this.clip.left, this.clip.top, this.clip.width, this.clip.height);
                  g.clipRect(0, 0, this.bounds.width, this.bounds.height);
                  g.translate(rect.left, rect.top);
                  g.clipRect(0, 0, rect.width, rect.height);
                  overlay.paint(g);
                  // Translating by the difference returns to the saved origin whatever translation
                  // overlay.paint left behind.
                  g.translate(px - g.getTranslateX(), py - g.getTranslateY());
               }
            }
         }

      }
      // Restores the caller's clip, which child painting narrowed.
      g.setClip(this.clip.left, this.clip.top, this.clip.width, this.clip.height);
   }
   
   /**
    * Paints w only when its bounds meet r. The clip is reset to r, narrowed to this container and
    * then to w's size, and the origin moves to w's top-left, so w paints from 0,0 in its own
    * coordinates with colour 0 and stroke style 0 set fresh.
    */
   public final void paintChild(Graphics g, Widget w, Rect r) {
      Rect rect;
      if ((rect = w.bounds).intersects(r)) {
         int translateX = g.getTranslateX();
         int translateY = g.getTranslateY();
         g.setColor(0);
         g.setStrokeStyle(0);
         g.setClip(r.left, r.top, r.width, r.height);
         g.clipRect(0, 0, this.bounds.width, this.bounds.height);
         g.translate(rect.left, rect.top);
         g.clipRect(0, 0, rect.width, rect.height);
         w.paint(g);
         g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
      }
   }

   /**
    * Children paint in vector order, so later ones draw over earlier ones; only those with flag
    * bit 2 set whose bounds meet the region are painted.
    */
   public void paintChildren(Graphics g, int x, int y, int width, int height) {
      int size = this.children.size();
      int translateX = g.getTranslateX();
      int translateY = g.getTranslateY();

      for(int i = 0; i < size; ++i) {
         Widget child = (Widget)this.children.elementAt(i);
         Rect rect = child.bounds;
         if (rect.intersectsRect(x, y, width, height) && (child.flags & 2) != 0) {
            g.setColor(0);
            g.setStrokeStyle(0);
            g.setClip(x, y, width, height);
            g.clipRect(0, 0, this.bounds.width, this.bounds.height);
            g.translate(rect.left, rect.top);
            g.clipRect(0, 0, rect.width, rect.height);
            child.paint(g);
            g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
         }
      }

   }
   
   /**
    * Asks the owner to repaint this container's full bounds, which are already in the owner's
    * coordinates.
    */
   public void repaintCanvas() {
      if (this.owner != null) {
         this.owner.repaintRegion2(this.bounds.left, this.bounds.top, this.bounds.width, this.bounds.height);
      }
   }
   
   /**
    * Offsets the region by this container's position and passes it on, so each level converts to
    * its parent's coordinates. Example: a region at 5,5 in a container placed at 10,20 reaches the
    * owner as 15,25 with the same size. A container with no owner drops the request.
    */
   public void repaintRegion2(int x, int y, int width, int height) {
      if (this.owner != null) {
         this.owner.repaintRegion2(this.bounds.left + x, this.bounds.top + y, width, height);
      }
   }
   
   /**
    * This lookup and getScreen, pushChild, removeChild, handleEvent and getActiveChild all climb
    * the owner chain; without an owner they yield null or false.
    */
   public RootScreen getRoot() {
      if (this.owner != null) {
         return this.owner.getRoot();
      }
      
      return null;
   }
   
   public NavigableScreen getScreen() {
      if (this.owner != null) {
         return this.owner.getScreen();
      }
      
      return null;
   }
   
   /**
    * Null when no container up the owner chain supplies one; adding and removing commands then do
    * nothing.
    */
   public CommandManager getCommandSet() {
      NavigableScreen screen;
      CommandManager cmd = (screen = this.getScreen()) != null ? screen.commandSet : null;
      return cmd;
   }
   
   public final Container getOwner() {
      return this.owner;
   }
   
   public boolean pushChild(ManagedScreen screen) {
      if (this.owner != null) {
         return this.owner.pushChild(screen);
      }
      
      return false;
   }
   
   // Runs the screen operation chosen by mode on the UI thread.
   public final void pushChildAsync(final ManagedScreen screen) {
      (new Runnable() {
          // Fixed at 0 here, so run always takes the pushChild branch.
          private int mode = 0;
          private ManagedScreen target;

          {
              this.target = screen;
          }

          // Queues this runnable through the dispatcher from the canvas's getNavigator; with no
          // canvas in AppContext or no dispatcher the request is dropped.
          public final void post() {
              BaseCanvas canvas;
              BaseMidlet dispatcher;
              if ((canvas = AppContext.getInstance().canvas) != null && (dispatcher = canvas.getNavigator()) != null) {
                  dispatcher.callInUiThread(this);
              }

          }

          public final void run() {
              switch(this.mode) {
              case 0:
                  // Runs later on the UI thread, so the push happens after pushChildAsync has
                  // returned.
                  Container.this.pushChild(this.target);
                  return;
              case 1:
                  Container.this.handleEvent(this.target);
                  return;
              case 2:
                  Container.this.removeChild(this.target);
                  break;
              default:
                  break;
              }

          }
      }).post();
   }

   /**
    * Same queued runnable with mode 1, so handleEvent runs later on the UI thread; dropped when no
    * canvas or dispatcher exists.
    */
   public final void handleEventAsync(final ManagedScreen screen) {
      (new Runnable() {
          private int mode = 1;
          private ManagedScreen target;

          {
              this.target = screen;
          }

          public final void post() {
              BaseCanvas canvas;
              BaseMidlet dispatcher;
              if ((canvas = AppContext.getInstance().canvas) != null && (dispatcher = canvas.getNavigator()) != null) {
                  dispatcher.callInUiThread(this);
              }

          }

          public final void run() {
              switch(this.mode) {
              case 0:
                  Container.this.pushChild(this.target);
                  return;
              case 1:
                  Container.this.handleEvent(this.target);
                  return;
              case 2:
                  Container.this.removeChild(this.target);
                  break;
              default:
                  break;
              }

          }
      }).post();
   }

   /**
    * Mode 2 variant: removeChild runs later on the UI thread, or not at all when no canvas or
    * dispatcher exists.
    */
   public final void removeChildAsync(final ManagedScreen screen) {
      (new Runnable() {
         private ManagedScreen target = screen;
         private int mode = 2;

         public final void post() {
             BaseCanvas canvas;
             BaseMidlet dispatcher;
             if ((canvas = AppContext.getInstance().canvas) != null && (dispatcher = canvas.getNavigator()) != null) {
                 dispatcher.callInUiThread(this);
             }

         }

         public final void run() {
             switch(this.mode) {
             case 0:
                 Container.this.pushChild(this.target);
                 return;
             case 1:
                 Container.this.handleEvent(this.target);
                 return;
             case 2:
                 Container.this.removeChild(this.target);
                 break;
             default:
                 break;
             }

         }
     }).post();
   }
   
   public boolean removeChild(ManagedScreen screen) {
      if (this.owner != null) {
         return this.owner.removeChild(screen);
      }
      
      return false;
   }
   
   public boolean handleEvent(ManagedScreen screen) {
      if (this.owner != null) {
         return this.owner.handleEvent(screen);
      }
      
      return false;
   }
   
   public ManagedScreen getActiveChild() {
      if (this.owner != null) {
         return this.owner.getActiveChild();
      }
      
      return null;
   }
   
   /**
    * Forwards to the owner; setFocus calls it once whenever adding or removing commands reported a
    * change.
    */
   public void applyCommands() {
      if (this.owner != null) {
         this.owner.applyCommands();
         return;
      }
   }
   
   /**
    * Out-of-range indices, including -1, return null.
    */
   public final Widget getChild(int index) {
      int size = this.children.size();
      
      return index < 0 || index >= size ? null : (Widget)this.children.elementAt(index);
   }

   public final int indexOf(Widget w) {
      return w == null ? -1 : this.children.indexOf(w);
   }
   
   /**
    * Uses the cached index when it still matches, avoiding a search right after a focus change.
    */
   public final int focusedIndex() {
      return this.indexOfCached(this.focused);
   }

   public final int childCount() {
      return this.children.size();
   }
   
   /**
    * The old navigator is reset and dropped before the new one is kept; passing null only removes
    * it.
    */
   public void setNavigator(Navigator navigator) {
      if (this.navigator != null) {
         this.navigator.reset();
         this.navigator = null;
      }
      
      if (navigator != null) {
         this.navigator = navigator;
      }
   }
   
   /**
    * The navigator lays out within a rect of this container's size placed at 0,0, that is, in
    * local coordinates; without a navigator nothing is laid out.
    */
   public void doLayout() {
      if (this.navigator != null) {
         Rect clip;
         (clip = this.bounds.copyTo(null)).setPosition(0, 0);
         this.navigator.layout(clip);
      }
   }
   
   public final void measure(Point size, int minWidth, int minHeight) {
      if (this.navigator != null) {
         this.navigator.measure(size, minWidth, minHeight);
      } else {
         size.reset();
      }
   }
   
   /**
    * Runs onSizeChanged with the navigator paused, then ensureLayout once more; with the default
    * onSizeChanged, ensureLayout therefore runs twice.
    */
   public final void refreshLayout() {
      if (this.navigator != null) {
         // paused is set only while onSizeChanged runs; the final ensureLayout runs after it is
         // cleared.
         this.navigator.paused = true;
      }
      
      this.onSizeChanged();
      if (this.navigator != null) {
         this.navigator.paused = false;
      }
      
      this.ensureLayout();
   }
   
   public void onSizeChanged() {
      this.ensureLayout();
   }
   
   /**
    * Returns -1 for null; the fast path needs focusIndex in range and pointing at x, otherwise
    * children are searched linearly.
    */
   private int indexOfCached(Widget x) {
      int index = this.focusIndex;
      if (x == null) {
         return -1;
      }
      
      if (index >= 0 && index < this.children.size() && x == this.children.elementAt(index)) {
         return index;
      }

      return this.children.indexOf(x);
   }
   
   public void onShow() {
   }
   
   /**
    * Empty hook that onFocus calls first, before the base class and the focused child hear of the
    * event.
    */
   public void onFocusChanged(Container from, int flag, Widget target) {}
   
   /**
    * Flag 1 adds the focused child's commands and flag 2 removes them; other flags do nothing.
    */
   public final void updateFocusCommands(int flag) {
      if (flag == 1) {
         this.addCommandsOf(this.focused);
      } else if (flag == 2) {
         this.removeCommandsOf(this.focused);
      }
   }

   /**
    * Lays out a just-added child at once, even while its inLayout is set.
    */
   public final void layoutChild(Widget w) {
      w.doLayout();
   }

   /**
    * False without a navigator; otherwise the navigator's styled flag.
    */
   public final boolean isStyled() {
      return this.navigator == null ? false : this.navigator.styled;
   }
}
