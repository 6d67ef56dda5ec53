package com.selletor.dse.ebridge.acme.common.capture;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.selletor.dse.ebridge.acme.common.main.PrintFileFragment;
import com.selletor.dse.ebridge.acme.common.print.PdfPreviewFragment;
import com.selletor.dse.ebridge.acme.common.print.PrintPreviewFragment;

import logging.Logger;

import app.settings.PrintFragment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Image or document pager adapter that works for PrintPreviewFragment,
 * PdfPreviewFragment and PrintFileFragment objects.
 */
public class DocumentPagerAdapter extends PagerAdapter {

    /**
     * Type of files that the adapter is handling
     */
    private enum WorkflowType {
        IMAGE_WORKFLOW,
        DOCUMENT_WORKFLOW,
        OFFICE_DOCUMENT_WORKFLOW
    }

    // Data members for this adapter object
    private WorkflowType workflow;
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction = null;
    private SparseArray<PrintFileFragment> activeFragments;
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    private ArrayList<String> filePaths;

    // The currently "primary" fragment
    private PrintFileFragment primaryItem = null;

    /**
     * Constructor
     *
     * @param fm Fragment manager object
     * @param isOfficeDoc Is this pager for Office Document workflow?
     * @param unused Passed on to the two-argument constructor
     */
    public DocumentPagerAdapter(final FragmentManager fm, boolean isOfficeDoc, boolean unused) {
        // The image constructor runs first, then the workflow is overwritten by this line.
        this(fm, unused);
        workflow = isOfficeDoc ? WorkflowType.OFFICE_DOCUMENT_WORKFLOW : WorkflowType.DOCUMENT_WORKFLOW;
    }

    /**
     * Constructor for the image workflow
     *
     * @param fm Fragment manager object
     * @param isOfficeDoc Not used
     */
    public DocumentPagerAdapter(final FragmentManager fm, boolean isOfficeDoc) {
        fragmentManager = fm;
        workflow = WorkflowType.IMAGE_WORKFLOW;
        filePaths = new ArrayList<>();
        activeFragments = new SparseArray<>();
    }

    private void clearState() {
        filePaths.clear();
        activeFragments.clear();
        savedStates.clear();
    }

    /**
     * Reset the adapter's file paths by repopulating an empty
     * string.
     */
    public void resetFilePaths() {
        filePaths.clear();
        // Leaves one blank path so the count stays 1, while hasFilePaths reports false.
        filePaths.add("");
    }

    /**
     * Remove the fragment at the position, keeping its saved state.
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        final Fragment fragment = (Fragment) object;
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        // The list is padded with nulls so that set() at a position past the end does not throw;
        // for example position 4 on a size-2 list adds three nulls.
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }

        // The state of a cached page is kept so the page can be rebuilt as it was when it scrolls
        // back into view.
        savedStates.set(position, activeFragments.indexOfValue((PrintFileFragment) fragment) >= 0
                ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        activeFragments.delete(position);
        transaction.remove(fragment);
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        if (transaction != null) {
            // Pending removals and additions are committed in one batch, then the transaction is
            // reset for the next round.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Get the number of file paths that are currently populated.
     *
     * @return Number of file paths that are currently populated.
     */
    @Override
    public int getCount() {
        return filePaths.size();
    }

    @Override
    public int getItemPosition(final Object object) {
        if (object instanceof PrintFileFragment) {
            // Pages that are not active report POSITION_NONE, so after i() the pager rebuilds
            // them.
            if (activeFragments.indexOfValue((PrintFileFragment) object) >= 0) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // Returns the cached fragment, so repeated calls for one position do not add it twice.
        if (activeFragments.get(position) != null) {
            return activeFragments.get(position);
        }

        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        // For the office workflow createFragment returns before caching, so the put below is what
        // records that page.
        final Fragment fragment = (PrintFileFragment) createFragment(position);
        // Saved state is applied only before the fragment is added; positions without saved state
        // start fresh.
        if (savedStates.size() > position) {
            final Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }

        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        activeFragments.put(position, (PrintFileFragment) fragment);
        transaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
        if (state != null) {
            final Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            final Parcelable[] fss = bundle.getParcelableArray("states");
            savedStates.clear();
            activeFragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; ++i) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            final Iterable<String> keys = bundle.keySet();
            for (final String key: keys) {
                // Keys here match the "f" plus index format written by the save method below.
                if (key.startsWith("f")) {
                    final int index = Integer.parseInt(key.substring(1));
                    final Fragment f = (PrintFileFragment) fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        f.setMenuVisibility(false);
                        activeFragments.put(index, (PrintFileFragment) f);
                    } else {
                        Logger.warn("Bad fragment at key: %s", key);
                    }
                }
            }
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // Returns null when nothing is saved or active.
        if (savedStates.size() > 0) {
            state = new Bundle();
            final Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < activeFragments.size(); ++i) {
            final int index = activeFragments.keyAt(i);
            final Fragment f = activeFragments.get(index);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }
                final String key = "f" + index;
                fragmentManager.putFragment(state, key, f);
            }
        }

        return state;
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        final PrintFileFragment fragment = (PrintFileFragment) object;
        // Only one fragment at a time is marked as primary; the previous one is switched off
        // first.
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            primaryItem = fragment;
        }
    }

    /**
     * Add file paths to this adapter. Existing file paths are cleared first
     * when there are no active fragments.
     *
     * @param paths File paths to be used by this adapter
     */
    public void setFilePaths(final ArrayList<String> paths) {
        // Paths are appended to pages that are already on show; otherwise the old paths are
        // dropped, including the blank placeholder.
        if (!hasActiveFragments() && !filePaths.isEmpty()) {
            clearState();
        }

        // Add the file in the pager
        filePaths.addAll(paths);
        notifyDataSetChanged();
    }

    /**
     * Clear all file paths populated in this adapter.
     */
    public void clearPages() {
        // Delete the file paths
        for (int i = filePaths.size() - 1; i >= 0; --i) {
            filePaths.remove(i);
        }

        // Delete the active fragments
        for (int i = activeFragments.size() - 1; i >= 0; --i) {
            activeFragments.removeAt(i);
        }

        notifyDataSetChanged();
    }

    /**
     * Get file paths currently populated in this adapter.
     *
     * @return File paths currently populated in this adapter.
     */
    public ArrayList<String> getFilePaths() {
        return filePaths;
    }

    /**
     * Create a fragment based on the file path type located at the position.
     *
     * @param position Position of the file path in the collection
     * @return Fragment representing the file path
     */
    public Fragment createFragment(final int position) {
        // If the fragment has already been created, return this

        if (activeFragments.get(position) != null) {
            return activeFragments.get(position);
        }

        PrintFileFragment frag;
        switch (workflow) {
            case IMAGE_WORKFLOW:
                // The page count given to the image fragment is the size at creation time, so
                // later additions do not update it.
                frag = PrintPreviewFragment.newInstance(filePaths.get(position), filePaths.size(), false, true, false);
                break;
            case DOCUMENT_WORKFLOW:
                frag = PdfPreviewFragment.newInstance(filePaths.get(position));
                break;
            case OFFICE_DOCUMENT_WORKFLOW:
                // Office fragments are returned without being cached here.
                return PrintFragment.newInstance(filePaths.get(position));
            default:
                return null;
        }

        // Add the fragment to a local collection
        activeFragments.put(position, frag);

        return frag;
    }

    /**
     * Check if this adapter has file paths and active fragments.
     *
     * @return True if this adapter has file paths and active fragments, and false otherwise.
     */
    public boolean hasActiveFragments() {
        return hasFilePaths() && activeFragments.size() > 0;
    }

    /**
     * Check if this adapter holds a non-blank first file path.
     *
     * @return True if the first file path is not blank, and false otherwise.
     */
    public boolean hasFilePaths() {
        // Only the first path is checked, so a list that starts with a blank entry counts as
        // empty.
        return filePaths.size() > 0 && !filePaths.get(0).trim().isEmpty();
    }

    /**
     * Remove the page selected by the user.
     *
     * @param pages A list of page indexes (0 to  (n-1)) selected by the user
     */
    public void removePages(ArrayList<Integer> pages) {
        // Remember to sort the pages from highest to lowest (removing in reverse order)
        Collections.sort(pages, Collections.reverseOrder());
        // Now delete the file paths
        for (int page : pages) {
            removePage(page);
        }
    }

    public void removePage(final int index) {
        if ((index >= 0) && (index < filePaths.size())) {
            // Delete this fragment from the active fragments
            filePaths.remove(index);
            // Cached fragments from the removed index up are dropped, so getItemPosition makes
            // them rebuild at their new positions.
            for (int i = activeFragments.size() - 1; i >= 0; --i) {
                if (activeFragments.keyAt(i) >= index) {
                    activeFragments.removeAt(i);
                }
            }
            if (savedStates.size() > index) {
                savedStates.remove(index);
            }
            // Reload the adapter
            notifyDataSetChanged();
        }
    }
}
