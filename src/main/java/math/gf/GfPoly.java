/*
 * Holds a polynomial over a GfField as an int array running from the highest-degree coefficient
 * down to the constant. The constructor normalizes it so that only the zero polynomial has 0 as
 * its first entry. add depends on that rule to spot zero operands and combines aligned terms with
 * XOR, and toString uses field.log to write each coefficient as a power of a.
 */
package math.gf;

public final class GfPoly {

   public final GfField field;
   public final int[] coefficients;
   
   public GfPoly(final GfField _field, final int[] _coefficients) {
      // An empty array throws IllegalArgumentException; the zero polynomial is the one-entry array
      // {0}.
      if (_coefficients.length == 0) {
         throw new IllegalArgumentException();
      }
      field = _field;
      int coefficientsLength = _coefficients.length;
      // Trims leading zeros: {0, 0, 3, 1} becomes {3, 1} and {0, 0} becomes {0}; an array without
      // a leading zero is stored as given, not copied, so later writes to it show through.
      if ((coefficientsLength > 1) && (_coefficients[0] == 0)) {
         // Leading term must be non-zero for anything except the constant polynomial "0"
         int firstNonZero = 1;
         while ((firstNonZero < coefficientsLength) && (_coefficients[firstNonZero] == 0)) {
            firstNonZero++;
         }
         if (firstNonZero == coefficientsLength) {
            coefficients = new int[]{0};
         } else {
            coefficients = new int[coefficientsLength - firstNonZero];
            System.arraycopy(_coefficients, firstNonZero, coefficients, 0, coefficients.length);
         }
      } else {
         coefficients = _coefficients;
      }
   }

   public GfPoly add(final GfPoly other) {
      if (!field.equals(other.field)) {
         throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
      }
      // By the constructor's rule a leading 0 means the zero polynomial, so the other operand is
      // returned unchanged.
      if (coefficients[0] == 0) {
         return other;
      }
      if (other.coefficients[0] == 0) {
         return this;
      }
      int[] smallerCoefficients = coefficients;
      int[] largerCoefficients = other.coefficients;
      if (smallerCoefficients.length > largerCoefficients.length) {
         final int[] temp = smallerCoefficients;
         smallerCoefficients = largerCoefficients;
         largerCoefficients = temp;
      }
      // Example: {1, 2, 3} plus {5, 6} gives lengthDiff 1, copies the 1, then 2^5=7 and 3^6=5,
      // yielding {1, 7, 5}; equal leading terms cancel to 0 and the constructor trims them.
      final int[] sumDiff = new int[largerCoefficients.length];
      final int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
      // Copy high-order terms only found in higher-degree polynomial's coefficients
      System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);
      for (int i = lengthDiff; i < largerCoefficients.length; i++) {
         sumDiff[i] = smallerCoefficients[i - lengthDiff] ^ largerCoefficients[i];
      }
      return new GfPoly(field, sumDiff);
   }

   @Override
   public String toString() {
      // Degree counts down from coefficients.length - 1 while the index counts up, so {3, 1}
      // prints the degree-1 term first.
      final StringBuilder result = new StringBuilder(8 * (coefficients.length - 1));
      for (int degree = coefficients.length - 1; degree >= 0; degree--) {
         int coefficient = coefficients[coefficients.length - 1 - degree];
         if (coefficient != 0) {
            if (coefficient < 0) {
               result.append(" - ");
               coefficient = -coefficient;
            } else if (result.length() > 0) {
               result.append(" + ");
            }
            // A coefficient of 1 is written only for the constant term, where a field.log result
            // of 0 prints 1.
            if ((degree == 0) || (coefficient != 1)) {
               final int alphaPower = field.log(coefficient);
               if (alphaPower == 0) {
                  result.append('1');
               } else if (alphaPower == 1) {
                  result.append('a');
               } else {
                  result.append("a^");
                  result.append(alphaPower);
               }
            }
            if (degree != 0) {
               if (degree == 1) {
                  result.append('x');
               } else {
                  result.append("x^");
                  result.append(degree);
               }
            }
         }
      }
      return result.toString();
   }
}
