/*
 * Runs as a coroutine body that finishes the module grid setup on a DeleteModuleFragment. If the
 * fragment is still added, it sizes a grid layout to the screen width. It then either shows the
 * empty-download layout, or shows the grid with an adapter built from the fragment's region, icon
 * and size maps. Finally it hides the loading view. Each fragment view or map it reads must
 * already be set, or it throws an uninitialized-property exception.
 */
package app.ui;

import android.util.DisplayMetrics;
import android.view.View;

import unnamed.DeleteOrDownloadModuleAdapter;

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

public final class GridSetupContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DeleteModuleFragment fragment;

    public GridSetupContinuation(DeleteModuleFragment fragment, Continuation completion) {
        // Arity 2 matches the (scope, continuation) arguments of invoke.
        super(2, completion);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // Makes a fresh instance bound to the given completion, so each invocation runs on its own
        // state.
        return new GridSetupContinuation(this.fragment, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body at once with Unit; the scope argument is only cast, never used.
        return ((GridSetupContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        DeleteOrDownloadModuleAdapter moduleListAdapter;
        // Rethrows if the value passed in is a failure result, before any view is touched.
        ResultKt.throwOnFailure(obj);
        // A detached fragment gets no changes at all, and its loading view is also left as is.
        if (this.fragment.isAdded()) {
            DisplayMetrics displayMetrics = this.fragment.getResources().getDisplayMetrics();
            // Gives one column per 360 dp of width, truncated. For example, 1080 px at density 3
            // is 360 dp, so one column. 2560 px at density 2 is 1280 dp, or 3.55, so three
            // columns. Anything below 360 dp is raised to 1.
            float f = displayMetrics.widthPixels / displayMetrics.density / 360;
            // at least one column
            float spanCount = f < 1.0f ? 1.0f : f;
            GridLayoutManager mLayoutManager = new GridLayoutManager(this.fragment.getContext(), (int) spanCount);
            mLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(mLayoutManager, this.fragment, 0));
            HashMap regions = this.fragment.regions;
            if (regions == null) {
                Intrinsics.throwUninitializedPropertyAccessException("regions");
                throw null;
            } else if (regions.size() == 0) {
                View view = this.fragment.emptyDownloadLayout;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    RecyclerView recyclerView = this.fragment.gridView;
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("gridView");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("emptyDownloadLayout");
                    throw null;
                }
            } else {
                RecyclerView recyclerView2 = this.fragment.gridView;
                if (recyclerView2 != null) {
                    recyclerView2.setVisibility(View.VISIBLE);
                    View view2 = this.fragment.emptyDownloadLayout;
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                        RecyclerView recyclerView3 = this.fragment.gridView;
                        if (recyclerView3 != null) {
                            recyclerView3.setLayoutManager(mLayoutManager);
                            RecyclerView recyclerView4 = this.fragment.gridView;
                            if (recyclerView4 != null) {
                                // Without a context the adapter is set to null, so the grid shows
                                // nothing.
                                if (this.fragment.getContext() != null) {
                                    HashMap regionMap = this.fragment.regions;
                                    if (regionMap == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("regions");
                                        throw null;
                                    }
                                    HashMap icons = this.fragment.mIcons;
                                    if (icons == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("mIcons");
                                        throw null;
                                    }
                                    HashMap hashMap = this.fragment.moduleAndRegionsWithSize;
                                    if (hashMap == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("moduleAndRegionsWithSize");
                                        throw null;
                                    }
                                    moduleListAdapter = new DeleteOrDownloadModuleAdapter(regionMap, icons, hashMap, this.fragment, 1);
                                } else {
                                    moduleListAdapter = null;
                                }
                                recyclerView4.setAdapter(moduleListAdapter);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("gridView");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("gridView");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("emptyDownloadLayout");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("gridView");
                    throw null;
                }
            }
            // Reached after either branch, so the loading view is hidden whether or not regions
            // exist.
            LoadingView loadingView = this.fragment.loadingView;
            if (loadingView != null) {
                loadingView.stopAnimationAndHideLayout();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("loadingLayout");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }
}
