/*
 * Maps widgets to their own layout styles, and get falls back to a caller-supplied style. Storing
 * a null style removes the entry, so stored entries always hold a non-null style; a null widget is
 * ignored.
 */
package unnamed;

import java.util.Hashtable;

public final class ValueMap
{
  private Hashtable entries = new Hashtable(10);

  public final void clear()
  {
    this.entries.clear();
    // After clearing, the table is also replaced with a fresh one of capacity 10.
    this.entries = new Hashtable(10);
  }

  public final LayoutHelper get(Widget widget, LayoutHelper style)
  {
    ValueMap.Entry entry = (ValueMap.Entry)this.entries.get(widget);

    // Without a stored style, the caller's fallback is returned unchanged.
    return (entry != null) && (entry.style != null) ? entry.style : style;
  }

  public final void put(Widget widget, LayoutHelper style)
  {
    putOrUpdate(widget, style);
  }

  public final void remove(Widget widget)
  {
    putOrUpdate(widget, null);
  }

  private void putOrUpdate(Widget widget, LayoutHelper style)
  {
    if (widget == null)
    {
      return;
    }

    if (style == null)
    {
      this.entries.remove(widget);
      return;
    }

    ValueMap.Entry entry = (ValueMap.Entry)this.entries.get(widget);

    // An existing entry is updated in place instead of being replaced.
    if (entry == null) {
      this.entries.put(widget, new ValueMap.Entry(style));
    }
    else
      entry.style = style;
  }

  public final boolean isEmpty()
  {
    return this.entries.isEmpty();
  }

  private static final class Entry
  {
    public LayoutHelper style;

    Entry(LayoutHelper style)
    {
      this.style = style;
    }
  }
}
