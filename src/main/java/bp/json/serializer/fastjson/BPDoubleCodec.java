/*
 * Converts BPDouble values to and from JSON numbers for fastjson. Reading parses a JSON value and
 * hands it to PubUtil.getValueBPDouble; writing unwraps the value and delegates to
 * BigDecimalCodec.
 */
package bp.json.serializer.fastjson;

import bp.pub.util.PubUtil;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.BigDecimalCodec;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 用户自定义BPDouble类的序列化
 *
 */
public class BPDoubleCodec implements ObjectSerializer, ObjectDeserializer {

  public final static BPDoubleCodec instance = new BPDoubleCodec();

  @SuppressWarnings("unchecked")
  @Override
  public <T> T deserialze(DefaultJSONParser parser, Type clazz, Object fieldName) {

    // Parses whatever value comes next, so the conversion rather than the parser decides which
    // JSON inputs are accepted.
    Object value = parser.parse();

    return (T) PubUtil.getValueBPDouble(value);
  }

  @Override
  public int getFastMatchToken() {
    // Tells the parser that a float literal is the expected next token for this type.
    return JSONToken.LITERAL_FLOAT;
  }

  @Override
  public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features)
      throws IOException {

    BigDecimalCodec decSer = new BigDecimalCodec();

    // Written through BigDecimalCodec, so the JSON carries getValue() as a plain number rather
    // than a BPDouble object, and a null field as null.
    decSer.write(serializer, object == null ? null : PubUtil.getValueBPDouble(object).getValue(), fieldName, fieldType, features);
  }

}
