package app.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.paint.tools.PaintColor;
import app.paint.tools.PaintTool;
import app.paint.tools.Thickness;
import app.paint.tools.ThicknessAdapter;
import app.ui.ContentAdapter;

import fensator.library.activities.ViewerActivity;
import fensator.library.views.SliceImageView;
import fr.ixrivan.imaiospresenterandroid.paint.ColorWheelView;
import fr.ixrivan.imaiospresenterandroid.paint.PaintView;
import fr.ixrivan.imaiospresenterandroid.paint.ThicknessRectView;

import net.ixrivan.vetanatomy.R;

import paint.PaintToolsHost;

/**
 * The presenter overlay of the viewer: a drawing surface over a copy of the slice, with its tool
 * bar (close, pencil, eraser, target, colour, thickness). The arguments give the background
 * colour, the bar height, the slice centre and the chosen tool, colour and thickness; the choices
 * are kept in the prefs file SharedPreferencesPresenter, which ViewerClickListener reads when it
 * opens the presenter again.
 */
public class PresenterFragment extends Fragment implements PaintToolsHost {
    public float centerX;
    public float centerY;
    public int barHeight;
    public View barView;
    public int backgroundColor;
    public PaintTool paintTool;
    public PaintColor paintColor;
    public Thickness thickness;
    public PaintView paintView;
    public ColorWheelView colorWheel;
    public ThicknessRectView thicknessView;
    public RecyclerView colorList;
    public RecyclerView thicknessList;
    public View pencilButton, eraserButton, targetButton;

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

        View root = inflater.inflate(R.layout.fragment_presenter, container, false);
        barView = root.findViewById(R.id.presenter_bar);
        barView.setBackgroundColor(backgroundColor);
        if (barHeight > 0) {
            barView.getLayoutParams().height = barHeight;
        }
        paintView = root.findViewById(R.id.paint_view);
        colorWheel = root.findViewById(R.id.presenter_color);
        thicknessView = root.findViewById(R.id.presenter_thickness);
        colorList = root.findViewById(R.id.presenter_colors);
        colorList.setAdapter(new ContentAdapter(this));
        thicknessList = root.findViewById(R.id.presenter_thicknesses);
        thicknessList.setAdapter(new ThicknessAdapter(this, thickness));
        colorWheel.setOnClickListener(v -> toggleList(colorList));
        thicknessView.setOnClickListener(v -> toggleList(thicknessList));
        pencilButton = root.findViewById(R.id.presenter_pencil);
        pencilButton.setOnClickListener(v -> selectTool(PaintTool.PENCIL));
        eraserButton = root.findViewById(R.id.presenter_eraser);
        eraserButton.setOnClickListener(v -> selectTool(PaintTool.ERASER));
        targetButton = root.findViewById(R.id.presenter_target);
        targetButton.setOnClickListener(v -> selectTool(PaintTool.TARGET));
        root.findViewById(R.id.presenter_close).setOnClickListener(v -> close());
        showSlice(root.findViewById(R.id.presenter_slice));
        selectTool(paintTool);
        return root;
    }

    /**
     * Shows the viewer's slice as it is drawn there, centred on (centerX, centerY).
     */
    private void showSlice(ImageView slice) {
        SliceImageView viewerSlice = ((ViewerActivity) requireActivity()).sliceImageView;
        Matrix matrix = new Matrix(viewerSlice.getImageMatrix());
        matrix.postTranslate(centerX - viewerSlice.getWidth() / 2f, centerY - viewerSlice.getHeight() / 2f);
        // A copy, so the viewer's own drawable keeps its view.
        Drawable image = viewerSlice.getDrawable();
        slice.setImageDrawable(image == null ? null : image.getConstantState().newDrawable(getResources()));
        slice.setImageMatrix(matrix);
    }

    private void toggleList(RecyclerView list) {
        boolean show = list.getVisibility() != View.VISIBLE;
        colorList.setVisibility(View.GONE);
        thicknessList.setVisibility(View.GONE);
        list.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The target tool shows its cursor at the slice centre the first time it is chosen.
     */
    public void selectTool(PaintTool tool) {
        paintTool = tool;
        if (tool == PaintTool.TARGET && paintView.currentPath == null) {
            paintView.drawCursor(centerX, centerY);
        }
        refreshTools();
    }

    /**
     * A colour picked in the colour list (ContentAdapter) or restored by ViewerClickListener.
     */
    public void setPaintColor(PaintColor color) {
        paintColor = color;
        colorList.setVisibility(View.GONE);
        refreshTools();
    }

    public void setThickness(Thickness thickness) {
        this.thickness = thickness;
        if (paintView != null) paintView.setThicknessPaintTool(thickness);
    }

    @Override
    public void onThicknessSelected(Thickness thickness) {
        setThickness(thickness);
        thicknessList.setVisibility(View.GONE);
        refreshTools();
    }

    /**
     * Applies the chosen tool, colour and thickness to the paint view and the bar, and remembers
     * them.
     */
    public void refreshTools() {
        if (paintView != null) {
            paintView.setPaintTool(paintTool);
            paintView.setColorPaintTool(paintColor);
            paintView.setThicknessPaintTool(thickness);
            colorWheel.setColorPaintTool(paintColor);
            thicknessView.setThicknessPaintTool(thickness);
            pencilButton.setSelected(paintTool == PaintTool.PENCIL);
            eraserButton.setSelected(paintTool == PaintTool.ERASER);
            targetButton.setSelected(paintTool == PaintTool.TARGET);
        }
        SharedPreferences.Editor editor = requireContext().getSharedPreferences("SharedPreferencesPresenter", Context.MODE_PRIVATE).edit();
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
