package fensator.library.views

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily
import net.ixrivan.vetanatomy.R

class LoadingView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    /**
     * Kept so stopAnimationAndHideLayout can cancel the running set.
     */
    private var animatorSet: AnimatorSet? = null

    init {
        // Inflating into this view attaches the layout's children, so the findViewById calls below
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.loading_view, this)
        initializeAndStartLoadingView()
    }

    /**
     * This uses the system display density, not this view's context, and truncates the result. For
     * example, 3 at density 2.75 gives 8.
     */
    fun getDp(value: Int): Int {
        return (value * Resources.getSystem().displayMetrics.density).toInt()
    }

    fun getDp(value: Double): Double {
        return (value * Resources.getSystem().displayMetrics.density)
    }

    // Função para iniciar a animação de loading
    fun initializeAndStartLoadingView() {
        val loadingView = findViewById<RelativeLayout>(R.id.loading_view)!!
        val loadingLogoShadow = findViewById<ImageView>(R.id.loading_logo_shadow)!!
        val loadingLogo = findViewById<MaterialCardView>(R.id.loading_logo)!!

        // Garantir que a visualização de loading seja exibida
        visibility = View.VISIBLE
        loadingView.visibility = View.VISIBLE

        // Configuração inicial para o logo
        loadingLogo.shapeAppearanceModel = loadingLogo.shapeAppearanceModel
            .toBuilder()
            .setTopRightCorner(CornerFamily.ROUNDED, getDp(3).toFloat())
            .setTopLeftCorner(CornerFamily.ROUNDED, getDp(3).toFloat())
            .setBottomLeftCorner(CornerFamily.ROUNDED, getDp(3).toFloat())
            .setBottomRightCorner(CornerFamily.ROUNDED, getDp(3).toFloat())
            .build()

        // Criar as animações para translação, rotação, escala e arredondamento
        val translationUpAnimator = ObjectAnimator.ofFloat(loadingLogo, "translationY", 0f, -50f)
        // Each frame of this animator also resets the card's corner shape through updateLogoShape.
        val rotationAnimator = ObjectAnimator.ofFloat(loadingLogo, "rotation", 0f, 90f).apply {
            duration = ANIMATION_DURATION
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()

            // Callback para atualizar o arredondamento dos cantos durante a rotação
            addUpdateListener { animation ->

                updateLogoShape(loadingLogo, this@LoadingView, animation)
            }
        }
        val translationDownAnimator = ObjectAnimator.ofFloat(loadingLogo, "translationY", -50f, 0f).apply {
            duration = 250
            repeatCount = ValueAnimator.INFINITE
        }
        val scaleAnimator = ObjectAnimator.ofFloat(loadingLogoShadow, "scaleX", 1f, 1.2f, 1f).apply {
            duration = ANIMATION_DURATION
            repeatCount = ValueAnimator.INFINITE
            translationDownAnimator.repeatMode = ValueAnimator.REVERSE
        }

        // Configura o AnimatorSet para executar as animações em conjunto
        animatorSet = AnimatorSet().apply {
            playTogether(
                translationUpAnimator,
                rotationAnimator,
                translationDownAnimator,
                scaleAnimator
            )
        }

        // Inicia as animações
        animatorSet?.start()
    }

    // Função para parar a animação e esconder a view de loading quando necessário
    fun stopAnimationAndHideLayout() {
        val loadingView = findViewById<RelativeLayout>(R.id.loading_view)!!

        // Cancela a animação
        animatorSet?.cancel()

        // Esconde a visualização
        loadingView.visibility = View.GONE
        visibility = View.GONE
    }

    companion object {
        const val ANIMATION_DURATION = 500L

        // Função para atualizar a forma do logo com base na animação
        private fun updateLogoShape(loadingLogo: MaterialCardView, loadingView: LoadingView, animation: ValueAnimator) {
            // The cast holds because the caller is built with ofFloat, giving values from 0 to 90
            // degrees.
            val rotationValue = (animation.animatedValue as Float).toDouble()

            // The radius is a parabola that meets 3 at both ends and peaks at 45°. At 30°: 84 − 28
            // − 53 = 3. At 45°: 126 − 63 − 53 = 10. At 60°: 168 − 112 − 53 = 3. So the radius
            // stays continuous with the 3.0 outside the range.
            val value = if (rotationValue in 30.0..60.0) {
                // Curva parabólica do raio do canto entre 30 e 60 graus de rotação
                rotationValue * 2.8 + -(2.8 / 90) * rotationValue * rotationValue - 53
            } else {
                3.0 // Cantos arredondados mínimos fora do intervalo 30..60
            }

            // Only the bottom-right corner follows the computed value; the other three stay fixed
            // at 3 dp.
            loadingLogo.shapeAppearanceModel = loadingLogo.shapeAppearanceModel
                .toBuilder()
                .setTopRightCorner(CornerFamily.ROUNDED, loadingView.getDp(3).toFloat())
                .setTopLeftCorner(CornerFamily.ROUNDED, loadingView.getDp(3).toFloat())
                .setBottomLeftCorner(CornerFamily.ROUNDED, loadingView.getDp(3).toFloat())
                .setBottomRightCorner(CornerFamily.ROUNDED, loadingView.getDp(value).toFloat())
                .build()
        }
    }
}
