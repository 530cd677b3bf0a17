package app.presenter;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.paint.tools.PaintColor;
import app.paint.tools.PaintTool;
import app.paint.tools.Thickness;

import fensator.library.activities.ViewerActivity;
import fr.ixrivan.imaiospresenterandroid.paint.PaintView;

/**
 * The presenter overlay of the viewer: a drawing surface over the slice with its tool bar. The
 * arguments give the background colour, the bar height, the drawing centre and the chosen tool,
 * colour and thickness; the choices are kept in the prefs file SharedPreferencesPresenter.
 */
public class PresenterFragment extends Fragment {
    public float centerX;
    public float centerY;
    public int barHeight;
    public View barView;
    public int backgroundColor;
    public PaintTool paintTool;
    public PaintColor paintColor;
    public Thickness thickness;
    public PaintView paintView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        backgroundColor = Color.parseColor(args.getString("backgroundColor", "#000000"));
        barHeight = args.getInt("barHeight");
        centerX = args.getFloat("centerX");
        centerY = args.getFloat("centerY");
        paintTool = PaintTool.fromValue(args.getInt("paintTool"));
        paintColor = PaintColor.fromValue(args.getInt("colorPaintTool"));
        thickness = Thickness.fromValue(args.getInt("thicknessPaintTool"));

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(requireContext());
        bar.setBackgroundColor(backgroundColor);
        Button close = new Button(requireContext());
        close.setText(android.R.string.cancel);
        close.setOnClickListener(v -> close());
        bar.addView(close);
        barView = bar;
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight > 0 ? barHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        paintView = new PaintView(requireContext(), null);
        root.addView(paintView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        refreshTools();
        return root;
    }

    public void setPaintColor(PaintColor color) {
        paintColor = color;
        if (paintView != null) paintView.setColorPaintTool(color);
    }

    public void setThickness(Thickness thickness) {
        this.thickness = thickness;
        if (paintView != null) paintView.setThicknessPaintTool(thickness);
    }

    /**
     * Applies the chosen tool, colour and thickness and remembers them.
     */
    public void refreshTools() {
        if (paintView != null) {
            paintView.setPaintTool(paintTool);
            paintView.setColorPaintTool(paintColor);
            paintView.setThicknessPaintTool(thickness);
        }
        SharedPreferences.Editor editor = requireContext().getSharedPreferences("SharedPreferencesPresenter", 0).edit();
        editor.putInt("selectedPaintTool", paintTool.value);
        editor.putInt("selectedColor", paintColor.value);
        editor.putInt("selectedThickness", thickness.value);
        editor.apply();
    }

    /**
     * Leaves the presenter mode: the overlay goes away with its drawing.
     */
    public void close() {
        ViewerActivity viewer = (ViewerActivity) requireActivity();
        viewer.presenterActive = false;
        viewer.presenterOverlay.setVisibility(View.GONE);
        viewer.presenterFragment = null;
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
