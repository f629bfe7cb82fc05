/*
 * Checks, through a small subclass that files four words under the capital of their first letter,
 * how the adapter orders its rows: header rows, items grouped under their section, one text row
 * for a section with no items, the item without a section last, and a loading row added at the
 * end.
 */
package com.weldaza.fma.views.fragments.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SectionArrayAdapterTest {

    private static class WordAdapter extends SectionArrayAdapter<String> {
        WordAdapter() {
            super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, android.R.id.text1,
                    Arrays.asList("apple", "banana", "avocado", "-"), new Sectionizer<String>() {
                        @Override
                        public String getSection(String word) {
                            // The word "-" gets an empty section; the asserted layout puts it
                            // last, with no header row before it.
                            return word.equals("-") ? "" : word.substring(0, 1).toUpperCase();
                        }
                    });
        }

        @Override
        protected int getItemResource(int viewType) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(int viewType, View view) {
            return new SectionItemViewHolder(view);
        }

        @Override
        protected void bindItemView(int position, RecyclerView.ViewHolder holder, int viewType) {
        }

        @Override
        protected CharSequence getEmptySectionText() {
            return "nothing";
        }
    }

    @Test
    public void itemsAreGroupedUnderTheirSectionsAndEmptySectionsShowOneRow() {
        WordAdapter adapter = new WordAdapter();
        // C has no words and B is not added here, yet the layout below runs C, A, then B, so the
        // added sections come first, in the order given.
        adapter.addSections(new String[]{"C", "A"});

        // C (empty), A: apple avocado, then B: banana, then the item without section
        assertEquals(8, adapter.getItemCount());
        // Traced: 0 is C's header, 1 C's "nothing" row, 2 A's header, 3 and 4 apple and avocado, 5
        // B's header, 6 banana, 7 "-"; avocado moves ahead of banana because rows are grouped by
        // section, not kept in list order.
        int[] types = {-55, -55, -55, 0, 0, -55, 0, 0};
        Object[] items = {null, null, null, "apple", "avocado", null, "banana", "-"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], adapter.getItemViewType(i));
            assertEquals(items[i], adapter.getItem(i));
            // Only item rows (type 0) can be tapped; headers and the empty-section row cannot.
            assertEquals(types[i] == 0, adapter.isEnabled(i));
        }
        assertEquals("-", adapter.getLastSectionItem());

        // Loading more adds one row of its own type at the end, with no item, and leaves row 7
        // enabled.
        adapter.setLoadingMore(true);
        assertEquals(9, adapter.getItemCount());
        assertEquals(-56, adapter.getItemViewType(8));
        assertNull(adapter.getItem(8));
        assertFalse(adapter.isEnabled(8));
        assertTrue(adapter.isEnabled(7));
    }
}
