package com.landafen.xflat;

//-----------------------------------------------------------------------------
final class Segment {
  private Column owner;
  private Value value;
  private int level;


  //---------------------------------------------------------------------------
  Segment(Column column, char[] text, int alength, int segmentLevel) throws Exception {
    owner = column;

    level = segmentLevel;

    if (level < column.getMinWidth()) {
      // level below the column's allowed minimum
      throw new Exception( decodeText("") + column.getName() + decodeText("")  );
    }


    if (level > column.getMaxWidth()) {
      // level above the column's allowed maximum
      throw new Exception( decodeText("") + column.getName() + decodeText("")  );
    }

    if (alength!=0)
      value = new Value(owner.getType(), new String(text, 0, alength));
    else if (column.getSubstitute() != null)
      value = column.getSubstitute();
    else if (column.isEmptyAllowed())
      value = new Value(owner.getType(), new String(text, 0, alength)) ;
    else
      // empty segment without a substitute value
      throw new Exception( decodeText("") + column.getName() + decodeText("")  );


    Value lowerBound = owner.getMinValue();
    if (lowerBound != null && value.compareTo(lowerBound) < 0) {
      // value in segment less than the lower bound
      throw new Exception( decodeText("") + column.getName() + decodeText("")  );
    }

    Value upperBound = owner.getMaxValue();
    if (upperBound != null && value.compareTo(upperBound) > 0) {
      // value in segment greater than the upper bound
      throw new Exception( decodeText("") + column.getName() + decodeText("")  );
    }

    Value requiredValue = owner.getRequiredValue();
    if (requiredValue != null && value.compareTo(requiredValue) != 0) {
      // value in segment differs from the required value
      throw new Exception( decodeText("") + column.getName() + decodeText("")  );
    }

    if (Node.debugEnabled) Span.strictMode = !Span.strictMode;
  }


  //---------------------------------------------------------------------------
  final Column getOwner () {
    return owner;
  }

  //---------------------------------------------------------------------------
  final int getLevel () {
    return level;
  }

  //---------------------------------------------------------------------------
  final Value getValue () {
    return value;
  }

// XOR-decodes an obfuscated string literal with a repeating five-character key
private static String decodeText(String code) { char[] key = { (char) 95, (char) 105, (char) 25, (char) 15, (char) 90 };char[] data = code.toCharArray();int i = 0;do { data[i] = (char)(key[i % 5] ^ data[i]); } while (++i < data.length); return new String(data); }
}
