/*
 * Kotlin coroutine body that sets up a download fragment's module grid. invoke makes a fresh
 * instance through create and runs invokeSuspend straight through, and that body never suspends.
 * invokeSuspend sizes the columns from the screen width. It then either hides the grid when there
 * are no regions, or gives it a layout manager and an adapter built from the regions, icons and
 * sizes. Finally it hides the loading view.
 */
package app.ui;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fensator.library.views.LoadingView;

import java.util.HashMap;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import unnamed.DeleteOrDownloadModuleAdapter;

public final class UpdateGridCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadModuleFragment fragment;

    public UpdateGridCoroutine(DownloadModuleFragment owner, Continuation cont) {
        super(2, cont);
        fragment = owner;
    }

    @Override
    public Object invoke(Object scope, Object cont) {
        UpdateGridCoroutine coroutine =
                (UpdateGridCoroutine)create((CoroutineScope)scope, (Continuation)cont);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Continuation create(Object b, Continuation completion) {
        return new UpdateGridCoroutine(fragment, completion);
    }

    @Override
    public Object invokeSuspend(Object o) {
        // Rethrows if the resumed value carries a failure.
        ResultKt.throwOnFailure(o);
        DownloadModuleFragment owner = fragment;
        // Does nothing once the fragment is no longer added, so a late run does not touch detached
        // views.
        if(owner.isAdded()) {
            int columns = DownloadModuleFragment.INITIAL_STATE;
            DisplayMetrics dm = owner.getResources().getDisplayMetrics();
            float divisor = 360;
            // Width in dp divided by 360, truncated, at least 1: 1080 px at density 3 is 360 dp
            // and gives 1 column; 2560 px at density 2 is 1280 dp, or 3.56, and gives 3.
            float blocks = dm.widthPixels / (float)dm.density;
            float realColumns = blocks / divisor;
            if (realColumns < 1) {
                // At least one column.
                realColumns = 1;
            }
            columns = (int) realColumns;
            GridLayoutManager glm = new GridLayoutManager(owner.getContext(), columns);
            glm.setSpanSizeLookup(new GridSpanSizeLookup(glm, owner, 1));

            HashMap r = owner.regions;
            if(r == null) {
                // Each of these checks throws UninitializedPropertyAccessException naming the
                // property; the throw null after it is never reached.
                Intrinsics.throwUninitializedPropertyAccessException("regions");
                throw null;
            }
            // With no regions the grid is hidden, and no layout manager or adapter is set.
            if (r.size() == 0) {
                View gridView = owner.gridView;
                if (gridView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gridView");
                    throw null;
                }
                gridView.setVisibility(View.GONE);
            } else {
                View gridView = owner.gridView;
                if(gridView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gridView");
                    throw null;
                }
                gridView.setVisibility(View.VISIBLE);

                RecyclerView rv = owner.gridView;
                if(rv == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gridView");
                    throw null;
                }
                rv.setLayoutManager(glm);

                RecyclerView grid = owner.gridView;
                if(grid == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gridView");
                    throw null;
                }
                DeleteOrDownloadModuleAdapter a;
                // Without a context the grid gets a null adapter, which removes any earlier one.
                if(owner.getContext() != null) {
                    HashMap regions = owner.regions;
                    if(regions == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("regions");
                        throw null;
                    }
                    HashMap icons = owner.mIcons;
                    if(icons == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mIcons");
                        throw null;
                    }
                    HashMap sizes = owner.moduleAndRegionsWithSize;
                    if(sizes == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("moduleAndRegionsWithSize");
                        throw null;
                    }
                    a = new DeleteOrDownloadModuleAdapter(regions, icons, sizes, owner, 2);
                } else {
                    a = null;
                }
                grid.setAdapter(a);
            }
            // Reached on both branches, so the loading view is hidden whether or not there were
            // regions.
            LoadingView loadingView = owner.loadingView;
            if (loadingView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loadingLayout");
                throw null;
            }
            loadingView.stopAnimationAndHideLayout();
        }
        return Unit.INSTANCE;
    }
}
