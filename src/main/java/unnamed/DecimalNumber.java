/*
 * Implements decimal values stored as a mantissa times a power of ten in two longs. It provides
 * arithmetic, comparison, rounding, formatting and parsing, plus table-driven trigonometry, a
 * Newton square root and a rational arctangent in degrees. Operations write into caller-supplied
 * result and scratch objects instead of allocating. add, multiply and divide read their operands
 * into locals first, so a result may be one of the operands. Overflow and division by zero yield
 * the shared INVALID value, printed as "*".
 */
package unnamed;

public final class DecimalNumber {
  // Sentinel value returned on overflow or division by zero; printed as "*".
  private static final DecimalNumber INVALID = new DecimalNumber(-93242L);
  /**
   * These constants are mutable objects with public fields, so passing one as a result or scratch
   * argument changes it for all later callers.
   */
  public static final DecimalNumber PI;
  public static final DecimalNumber ZERO;
  private static final DecimalNumber ONE;
  public static final DecimalNumber HALF_PI;
  private static final DecimalNumber QUARTER_PI;
  private static final DecimalNumber SIXTH_PI;
  private static final DecimalNumber TWELFTH_PI;
  public static final DecimalNumber TWO_PI;
  private static final DecimalNumber FOUR_PI;
  public static final DecimalNumber DEGREES_PER_RADIAN;
  private static final DecimalNumber COEF_A;
  private static final DecimalNumber NEG_CORRECTION;
  private static final DecimalNumber COEF_B;
  private static final DecimalNumber CORRECTION;

  static {
    new DecimalNumber(1732050807568877294L, -18L);
    PI = new DecimalNumber(3141592653589793238L, -18L);
    ZERO = new DecimalNumber();
    ONE = new DecimalNumber(1L);
    HALF_PI = new DecimalNumber();
    QUARTER_PI = new DecimalNumber();
    SIXTH_PI = new DecimalNumber();
    TWELFTH_PI = new DecimalNumber();
    TWO_PI = new DecimalNumber();
    FOUR_PI = new DecimalNumber();
    DEGREES_PER_RADIAN = new DecimalNumber();
    COEF_A = new DecimalNumber(-4115687552195160250L, -19L);
    NEG_CORRECTION = new DecimalNumber(-1009127254279002558L, -18L);
    COEF_B = new DecimalNumber(8190115685708184144L, -19L);
    CORRECTION = new DecimalNumber(1009127254279002558L, -18L);
    DecimalNumber temp5 = new DecimalNumber();
    DecimalNumber temp6 = new DecimalNumber();
    DecimalNumber temp7 = new DecimalNumber();
    DecimalNumber temp8 = new DecimalNumber();
    // HALF_PI must be set before QUARTER_PI and SIXTH_PI are derived from it, and SIXTH_PI before
    // TWELFTH_PI; each quotient lands in temp5 and is copied out before the next call overwrites
    // it.
    PI.divideByLong(2L, temp5, temp6);
    HALF_PI.copyFrom(temp5);
    HALF_PI.divideByLong(2L, temp5, temp6);
    QUARTER_PI.copyFrom(temp5);
    HALF_PI.divideByLong(3L, temp5, temp6);
    SIXTH_PI.copyFrom(temp5);
    SIXTH_PI.divideByLong(2L, temp5, temp6);
    TWELFTH_PI.copyFrom(temp5);
    PI.multiplyByLong(2L, temp5, temp6, temp7, temp8);
    TWO_PI.copyFrom(temp5);
    PI.multiplyByLong(4L, temp5, temp6, temp7, temp8);
    FOUR_PI.copyFrom(temp5);
    temp5.setInteger(180L);
    temp5.divide(PI, temp5);
    DEGREES_PER_RADIAN.copyFrom(temp5);
  }

  public static final void setPi(DecimalNumber result) {
    result.copyFrom(PI);
  }

  /**
   * The value is mantissa times ten to the exponent, so mantissa 325 with exponent -2 is 3.25.
   */
  public long mantissa;
  public long exponent;

  public DecimalNumber() {
    this.reset();
  }

  private DecimalNumber(long val) {
    this.setInteger(val);
  }

  private DecimalNumber(long mant, long exp) {
    this.setScaled(mant, exp);
  }

  private void reset() {
    this.exponent = 0L;
    this.mantissa = 0L;
  }

  public final void setInteger(long value) {
    this.mantissa = value;
    this.exponent = 0L;
  }

  /**
   * A zero mantissa always gets exponent 0, so zero has one representation.
   */
  public final void setScaled(long mant, long exp) {
    this.mantissa = mant;
    if(mant == 0L) {
      this.exponent = 0L;
    } else {
      this.exponent = exp;
    }

  }

  public final void copyFrom(DecimalNumber other) {
    this.mantissa = other.mantissa;
    this.exponent = other.exponent;
  }

  /**
   * Each step divides or multiplies by ten; the division truncates toward zero, so mantissa -1234
   * with exponent -2 gives -12.
   */
  public final long toLong() {
    long exp = this.exponent;
    long mant;
    if((mant = this.mantissa) != 0L && exp != 0L) {
      if(exp < 0L) {
        do {
          mant /= 10L;
        } while((exp += 1L) != 0L);
      } else {
        do {
          mant *= 10L;
        } while((exp -= 1L) != 0L);
      }
    }

    return mant;
  }

  public final String toString() {
    return this.format(new DecimalNumber(), new DecimalNumber());
  }

  /**
   * Any value numerically equal to INVALID prints "*", because the test uses isEqual.
   */
  private String format(DecimalNumber temp1, DecimalNumber temp2) {
    if(isEqual(INVALID, temp1, temp2)) {
      return "*";
    } else {
      boolean negative = false;
      Long longVal = new Long(this.mantissa);
      String result;
      int mantissaLength = (result = longVal.toString()).length();
      if(this.mantissa < 0L) {
        negative = true;
        result = result.substring(1, mantissaLength);
        --mantissaLength;
      }

      if(this.mantissa != 0L) {
        int exp;
        int i;
        if(this.exponent < 0L) {
          // The point goes exp digits from the right, with zero padding when the exponent reaches
          // past the digits: -1234 at -2 gives "-12.34", and 5 at -3 gives "0.005".
          if((exp = (int)Math.abs(this.exponent)) < mantissaLength) {
            result = result.substring(0, mantissaLength - exp) + "." + result.substring(mantissaLength - exp);
          } else {
            for(i = 0; i < exp - mantissaLength; ++i) {
              result = "0" + result;
            }

            result = "0." + result;
          }

          if(negative) {
            result = "-" + result;
          }
        } else {
          // A positive exponent appends that many zeros, so 12 at exponent 2 prints "1200"; a zero
          // mantissa prints "0".
          for(exp = 0; (long)exp < this.exponent; ++exp) {
            result = result + "0";
          }

          if(negative) {
            result = "-" + result;
          }
        }
      }

      return result;
    }
  }

  /**
   * Stops at the first character that is neither a digit nor the first point, and each digit after
   * the point lowers the exponent, so "12.50" yields 1250 at -2. No sign is read, so "-3" gives
   * zero, as does null.
   */
  public static DecimalNumber parse(byte[] bytes) {
    DecimalNumber result = new DecimalNumber();
    if(bytes != null) {
      int exp = 0;
      int decimalFound = 0;
      long mant = 0L;

      for(int i = 0; i < bytes.length; ++i) {
        char ch;
        if((ch = (char)bytes[i]) >= '0' && ch <= '9') {
          mant = mant * 10L + (long)(ch - 48);
          exp -= decimalFound;
        } else {
          if(ch != 46 || decimalFound != 0) {
            break;
          }

          decimalFound = 1;
        }
      }

      result.setScaled(mant, (long)exp);
    }

    return result;
  }

  public static DecimalNumber parse(String str) {
    DecimalNumber result = new DecimalNumber();
    if(str != null) {
      int exp = 0;
      int decimalFound = 0;
      long mant = 0L;
      int length = str.length();

      for(int i = 0; i < length; ++i) {
        char ch;
        if((ch = str.charAt(i)) >= '0' && ch <= '9') {
          mant = mant * 10L + (long)(ch - 48);
          exp -= decimalFound;
        } else {
          if(ch != 46 || decimalFound != 0) {
            break;
          }

          decimalFound = 1;
        }
      }

      result.setScaled(mant, (long)exp);
    }

    return result;
  }

  /**
   * Aligns the exponents: the operand with the larger exponent gains a zero while its magnitude is
   * under a million, and otherwise the other operand loses its last digit. For 3 plus 0.25, the 3
   * becomes 300 at -2 and the sum is 325 at -2.
   */
  public final void add(DecimalNumber other, DecimalNumber result) {
    if(other.mantissa == 0L) {
      result.copyFrom(this);
    } else {
      long thisMantissa = this.mantissa;
      long thisExp = this.exponent;
      long otherMantissa = other.mantissa;
      long otherExp = other.exponent;
      if(thisExp > otherExp) {
        do {
          if(-1000000L < thisMantissa && thisMantissa < 1000000L) {
            thisMantissa *= 10L;
            thisExp -= 1L;
          } else {
            otherMantissa /= 10L;
            otherExp += 1L;
          }
        } while(thisExp != otherExp);
      } else {
        while(thisExp != otherExp) {
          if(-1000000L < otherMantissa && otherMantissa < 1000000L) {
            otherMantissa *= 10L;
            otherExp -= 1L;
          } else {
            thisMantissa /= 10L;
            thisExp += 1L;
          }
        }
      }

      // A sum that would overflow drops one digit from each mantissa; if it still overflows, the
      // result is INVALID.
      if(thisMantissa > 0L && otherMantissa > Long.MAX_VALUE - thisMantissa || thisMantissa < 0L && otherMantissa < Long.MIN_VALUE - thisMantissa) {
        thisMantissa /= 10L;
        thisExp += 1L;
        otherMantissa /= 10L;
      }

      if(thisMantissa > 0L && otherMantissa > Long.MAX_VALUE - thisMantissa) {
        result.copyFrom(INVALID);
      } else if(thisMantissa < 0L && otherMantissa < Long.MIN_VALUE - thisMantissa) {
        result.copyFrom(INVALID);
      } else {
        result.setScaled(thisMantissa + otherMantissa, thisExp);
      }
    }
  }

  /**
   * The difference lands in temp1, and temp2 receives the negated other, so temp2 must not be
   * this.
   */
  public final void subtract(DecimalNumber other, DecimalNumber temp1, DecimalNumber temp2) {
    temp2.setScaled(-other.mantissa, other.exponent);
    this.add(temp2, temp1);
  }

  /**
   * The shrink step works on copies, so neither operand is changed, and the shared constants that
   * atanDegrees multiplies keep their digits. Multiplying by a value numerically equal to one copies this
   * unchanged.
   */
  public final void multiply(DecimalNumber other, DecimalNumber result, DecimalNumber temp1, DecimalNumber temp2) {
    // The equality check overwrites temp1 and temp2 before the operands are read, so both must
    // differ from this and other.
    if(other.isEqual(ONE, temp1, temp2)) {
      result.copyFrom(this);
    } else {
      long otherFactor = other.mantissa;
      long thisFactor = this.mantissa;
      long thisExp = this.exponent;
      if(thisFactor != 0L && otherFactor != 0L) {
        long otherExp = other.exponent;
        long diff = Math.abs(otherFactor);
        long thisAbs = Math.abs(thisFactor);
        long newExp;
        // Shrink the larger factor so that the product cannot overflow.
        if(diff > thisAbs) {
          // The bound is the largest factor whose product with the smaller one fits a long. For
          // two factors of 10^10 it is 922337203, so one factor is cut twice to 10^8 and the
          // product 10^18 fits.
          for(newExp = Long.MAX_VALUE / thisAbs; newExp < Math.abs(otherFactor); otherExp += 1L) {
            otherFactor /= 10L;
          }
        } else {
          for(newExp = Long.MAX_VALUE / diff; newExp < Math.abs(thisFactor); thisExp += 1L) {
            thisFactor /= 10L;
          }
        }

        result.setScaled(thisFactor * otherFactor, thisExp + otherExp);
      } else {
        result.copyFrom(ZERO);
      }
    }
  }

  public final void multiplyByLong(long value, DecimalNumber result, DecimalNumber tempOther, DecimalNumber temp1, DecimalNumber temp2) {
    tempOther.setScaled(value, 0L);
    this.multiply(tempOther, result, temp1, temp2);
  }

  /**
   * A zero dividend gives ZERO and a zero divisor gives INVALID; the operands are read into
   * locals, so result may alias either.
   */
  public final void divide(DecimalNumber other, DecimalNumber result) {
    long thisMantissa = this.mantissa;
    long otherMantissa = other.mantissa;
    if(thisMantissa == 0L) {
      result.copyFrom(ZERO);
    } else if(otherMantissa == 0L) {
      result.copyFrom(INVALID);
    } else {
      long thisExp = this.exponent;
      long otherExp = other.exponent;
      long carry = 0L;

      // Long division, one decimal digit per step, until exact or the quotient grows too large.
      while(true) {
        // carry is the previous quotient times ten, so each step appends a digit. For 1 over 4 the
        // quotients are 0, 2 and 25, ending with remainder 0 as 25 at -2, which is 0.25.
        long quotient = carry + thisMantissa / otherMantissa;
        if((thisMantissa %= otherMantissa) == 0L || quotient < -1000000L || quotient > 1000000L) {
          result.setScaled(quotient, thisExp - otherExp);
          result.normalize();
          return;
        }

        // Once the remainder passes a million, the divisor drops a digit instead; together with
        // the stop on a quotient above a million, this keeps about seven significant digits.
        if(thisMantissa >= -1000000L && thisMantissa <= 1000000L) {
          thisMantissa *= 10L;
          thisExp -= 1L;
        } else {
          otherMantissa /= 10L;
          otherExp += 1L;
        }

        carry = quotient * 10L;
      }
    }
  }

  public final void divideByLong(long value, DecimalNumber result, DecimalNumber temp) {
    temp.setScaled(value, 0L);
    this.divide(temp, result);
  }

  /**
   * Without the zero check the loop would never end, since 0 % 10 is 0.
   */
  private void normalize() {
    if(this.mantissa != 0L) {
      while(this.mantissa % 10L == 0L) {
        this.mantissa /= 10L;
        this.exponent += 1L;
      }
    }

  }

  public final boolean isGreater(DecimalNumber other, DecimalNumber temp1, DecimalNumber temp2) {
    temp1.setScaled(-other.mantissa, other.exponent);
    this.add(temp1, temp2);
    return temp2.mantissa > 0L;
  }

  public final boolean isLessThanLong(long value, DecimalNumber temp1, DecimalNumber temp2, DecimalNumber temp3) {
    temp1.setScaled(value, 0L);
    return this.isLessThan(temp1, temp2, temp3);
  }

  private boolean isLessThan(DecimalNumber other, DecimalNumber temp1, DecimalNumber temp2) {
    this.subtract(other, temp1, temp2);
    return temp1.mantissa < 0L;
  }

  /**
   * temp1 and temp2 receive the negated other and the difference, so neither may be this or other.
   */
  public final boolean isEqual(DecimalNumber other, DecimalNumber temp1, DecimalNumber temp2) {
    temp1.setScaled(-other.mantissa, other.exponent);
    this.add(temp1, temp2);
    return temp2.mantissa == 0L;
  }

  public final void negateInto(DecimalNumber result) {
    result.setScaled(-this.mantissa, this.exponent);
  }

  /**
   * Adds 0.5 with the sign of this and then truncates, so 2.5 gives 3 and -2.5 gives -3.
   */
  public final long roundToLong(DecimalNumber temp1) {
    if(this.mantissa > 0L) {
      temp1.setScaled(5L, -1L);
    } else {
      temp1.setScaled(-5L, -1L);
    }

    this.add(temp1, temp1);
    return temp1.toLong();
  }

  /**
   * Adds half a unit of the last kept place, truncates below ten to the minus maxScale, then
   * strips trailing zeros. For 1.2345 at scale 2, adding 0.005 gives 1.2395, which truncates to
   * 1.23.
   */
  public final void roundToScale(int maxScale) {
    DecimalNumber temp;
    if(this.mantissa > 0L) {
      temp = new DecimalNumber(5L, (long)(-1 - maxScale));
    } else {
      temp = new DecimalNumber(-5L, (long)(-1 - maxScale));
    }

    // Aligns this to the half unit's exponent by scaling this up while it is under a hundred
    // million, and otherwise by raising the half unit. At scale 2, the value 3 becomes 3000 at -3.
    if(this.exponent > temp.exponent) {
      do {
        if(this.exponent == temp.exponent) {
          break;
        }

        if(Math.abs(this.mantissa) < 100000000L) {
          this.mantissa *= 10L;
          this.exponent -= 1L;
        } else {
          temp.mantissa /= 10L;
          temp.exponent += 1L;
        }
      } while(true);
    }

    this.add(temp, this);
    if(this.exponent < 0L) {
      while(this.exponent < (long)(-maxScale)) {
        this.mantissa /= 10L;
        this.exponent += 1L;
      }
    }

    while(this.mantissa != 0L && this.mantissa % 10L == 0L) {
      this.mantissa /= 10L;
      this.exponent += 1L;
    }

  }

  /**
   * Holds 91 entries for whole degrees 0 to 90, read with exponent -6; sin mirrors them to cover a
   * full turn.
   */
  private static long[] SIN_TABLE = new long[]{
    0L, 17452L, 34899L, 52336L, 69756L, 87156L, 104528L, 121869L,
    139173L, 156434L, 173648L, 190809L, 207912L, 224951L, 241922L, 258819L,
    275637L, 292372L, 309017L, 325568L, 342020L, 358368L, 374607L, 390731L,
    406737L, 422618L, 438371L, 453990L, 469472L, 484810L, 500000L, 515038L,
    529919L, 544639L, 559193L, 573576L, 587785L, 601815L, 615661L, 629320L,
    642788L, 656059L, 669131L, 681998L, 694658L, 707107L, 719340L, 731354L,
    743145L, 754710L, 766044L, 777146L, 788011L, 798636L, 809017L, 819152L,
    829038L, 838671L, 848048L, 857167L, 866025L, 874620L, 882948L, 891007L,
    898794L, 906308L, 913545L, 920505L, 927184L, 933580L, 939693L, 945519L,
    951057L, 956305L, 961262L, 965926L, 970296L, 974370L, 978148L, 981627L,
    984808L, 987688L, 990268L, 992546L, 994522L, 996195L, 997564L, 998630L,
    999391L, 999848L, 1000000L};

  /**
   * Degrees are truncated toward zero and wrapped into 0 to 359, so 29.99 reads entry 29 and -10.5
   * becomes 350. result may be angle, as cos passes it, because multiply reads angle first.
   */
  public static void sin(DecimalNumber angle, DecimalNumber result, DecimalNumber temp1, DecimalNumber temp2) {
    angle.multiply(DEGREES_PER_RADIAN, result, temp1, temp2);
    int degrees;
    if((degrees = (int)(result.toLong() % 360L)) < 0) {
      degrees += 360;
    }

    if(degrees >= 0 && degrees <= 359) {
      try {
        if(degrees < 90) {
          result.setScaled(SIN_TABLE[degrees], -6L);
        } else if(degrees < 180) {
          result.setScaled(SIN_TABLE[180 - degrees], -6L);
        } else if(degrees < 270) {
          result.setScaled(-SIN_TABLE[degrees - 180], -6L);
        } else {
          result.setScaled(-SIN_TABLE[360 - degrees], -6L);
        }
      } catch (Exception e) {
        result.copyFrom(INVALID);
      }

    } else {
      result.setScaled(0L, 0L);
    }
  }

  /**
   * The shifted angle goes into result, which sin then reads and overwrites.
   */
  public static void cos(DecimalNumber angle, DecimalNumber result, DecimalNumber temp1, DecimalNumber temp2) {
    angle.add(HALF_PI, result);
    sin(result, result, temp1, temp2);
  }

  // Newton iteration on the value scaled down by powers of 16; the estimate is scaled back by 4 per step.
  public static void sqrt(DecimalNumber value, DecimalNumber result, DecimalNumber temp1, DecimalNumber accumulator, DecimalNumber comparator, DecimalNumber comparator2, DecimalNumber temp2) {
    int scaledCount = 0;
    boolean reciprocal = false;
    // A negative or zero value gives ZERO and one gives ONE. Below one, the reciprocal is rooted
    // and inverted back, so the reduced value is always above one.
    if(value.isLessThan(ZERO, comparator2, temp2)) {
      result.copyFrom(ZERO);
    } else if(value.isEqual(ZERO, comparator2, temp2)) {
      result.copyFrom(ZERO);
    } else if(!value.isEqual(ONE, comparator2, temp2)) {
      if(value.isLessThan(ONE, comparator2, temp2)) {
        reciprocal = true;
        ONE.divide(value, temp1);
      } else {
        temp1.copyFrom(value);
      }

      accumulator.setInteger(16L);

      // Dividing by 16 while the value is above 16 leaves it above 1 and at most 16; 100 becomes
      // 6.25 with one step counted.
      while(temp1.isGreater(accumulator, comparator2, temp2)) {
        ++scaledCount;
        temp1.divideByLong(16L, temp1, comparator2);
      }

      accumulator.setInteger(2L);

      // Each of the five steps, starting from 2, computes (v / x + x) times 0.5, reusing
      // comparator first for the quotient and then for the half. For 6.25 the estimate nears 2.5,
      // and one factor of 4 then gives 10.
      for(int i = 5; i > 0; --i) {
        temp1.divide(accumulator, comparator);
        accumulator.add(comparator, accumulator);
        comparator.setScaled(5L, -1L);
        accumulator.multiply(comparator, accumulator, comparator2, temp2);
      }

      comparator.setScaled(4L, 0L);

      while(scaledCount > 0) {
        --scaledCount;
        accumulator.multiply(comparator, accumulator, comparator2, temp2);
      }

      if(reciprocal) {
        ONE.divide(accumulator, accumulator);
      }

      result.copyFrom(accumulator);
    } else {
      result.copyFrom(ONE);
    }
  }

  /**
   * The cosine is taken on a copy in temp1, and an exactly zero cosine, such as a lookup of table
   * entry 0, gives INVALID. The sine goes into temp2 using other scratch objects, so temp1
   * survives for the division.
   */
  public static void tan(DecimalNumber theta, DecimalNumber result, DecimalNumber temp1, DecimalNumber temp2, DecimalNumber accumulator, DecimalNumber multiplyBuffer) {
    temp1.copyFrom(theta);
    cos(temp1, temp1, temp2, accumulator);
    if(temp1.mantissa == 0L) {
      result.copyFrom(INVALID);
    } else {
      sin(theta, temp2, accumulator, multiplyBuffer);
      temp2.divide(temp1, result);
    }

  }

  /**
   * Computes (1 + (COEF_A·x + NEG_CORRECTION) / ((1 + COEF_B·x)·x + CORRECTION)) times 90 on the
   * magnitude x, then restores the sign. NEG_CORRECTION is CORRECTION negated, so for x of 0 the
   * quotient is exactly -1 and the result is 0.
   */
  public static void atanDegrees(DecimalNumber value, DecimalNumber result, DecimalNumber temp1, DecimalNumber temp2, DecimalNumber temp3, DecimalNumber temp4, DecimalNumber temp5, DecimalNumber tempValue) {
    if(value.mantissa < 0L) {
      value.negateInto(tempValue);
    } else {
      tempValue.copyFrom(value);
    }

    COEF_A.multiply(tempValue, temp5, temp1, temp4);
    temp5.add(NEG_CORRECTION, temp5);
    temp1.setScaled(1L, 0L);
    COEF_B.multiply(tempValue, temp2, temp3, temp4);
    temp1.add(temp2, temp1);
    temp1.multiply(tempValue, temp1, temp3, temp4);
    temp1.add(CORRECTION, temp1);
    temp5.divide(temp1, temp5);
    temp1.setScaled(1L, 0L);
    temp5.add(temp1, temp5);
    temp1.setScaled(90L, 0L);
    temp5.multiply(temp1, temp5, temp3, temp4);
    if(value.mantissa < 0L) {
      temp5.negateInto(temp5);
    }

    result.copyFrom(temp5);
  }
}
