/*
 * Tests how fastjson writes and reads aggregates, a head with a body list or a map of lists by
 * table code, and child-sub EOs, a child with its sub list or map. The expected strings fix the
 * JSON layout: the keys head, body, bodyMap, child, childSub and childSubMap, the field order, and
 * null fields written inside these containers. Reading a string back must rebuild the right EO
 * classes. Once BPDoubleCodec is registered, BPDouble values go out as bare numbers and come back
 * from numbers or quoted strings.
 */
package bp.json.serializer.fastjson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import bp.jdbc.framework.entityobject.BaseEO;
import bp.json.serializer.fastjson.fixture.JsonFixtures.Head;
import bp.json.serializer.fastjson.fixture.JsonFixtures.HeadAgg;
import bp.json.serializer.fastjson.fixture.JsonFixtures.HeadMultiAgg;
import bp.json.serializer.fastjson.fixture.JsonFixtures.Line;
import bp.json.serializer.fastjson.fixture.JsonFixtures.LineMultiSub;
import bp.json.serializer.fastjson.fixture.JsonFixtures.LineSub;
import bp.json.serializer.fastjson.fixture.JsonFixtures.Sub;
import bp.pub.lang.BPDouble;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Aggregates and child-sub EOs to JSON and back, and BPDouble once BPDoubleCodec is registered. */
class JsonCodecTest {
    private static class HiddenHead extends Head {
    }

    @BeforeAll
    static void registerBPDouble() {
        // The codec goes into fastjson's global configs for writing and for reading, so it holds
        // for every later fastjson call in the JVM, not only in this class.
        SerializeConfig.getGlobalInstance().put(BPDouble.class, BPDoubleCodec.instance);
        ParserConfig.getGlobalInstance().putDeserializer(BPDouble.class, BPDoubleCodec.instance);
    }

    private static Head head() {
        Head head = new Head();
        head.setId("h1");
        // 12.50 keeps its scale, so the JSON shows 12.50 rather than 12.5.
        head.setAmount(new BPDouble(new BigDecimal("12.50")));
        return head;
    }

    @Test
    void aggregateWritesHeadAndBodyAndReadsThemBack() {
        HeadAgg agg = new HeadAgg();
        agg.setParentEO(head());
        agg.setChildrenEO(List.of(new Line("l1", "first"), new Line("l2", null)));
        String json = JSON.toJSONString(agg);
        // Inside an aggregate null fields such as name are written out, while a Head written alone
        // omits them.
        assertEquals("{\"head\":{\"amount\":12.50,\"id\":\"h1\",\"name\":null},\"body\":[{\"id\":\"l1\",\"name\":\"first\"},"
                + "{\"id\":\"l2\",\"name\":null}]}", json);

        HeadAgg back = JSON.parseObject(json, HeadAgg.class);
        assertEquals("h1", back.<Head>getParentEO().getId());
        // BigDecimal equals also compares scale, so the amount comes back exactly as 12.50.
        assertEquals(new BigDecimal("12.50"), back.<Head>getParentEO().getAmount().getValue());
        List<Line> lines = back.getChildrenEO();
        assertEquals("first", lines.get(0).getName());
        assertEquals("l2", lines.get(1).getId());

        // fastjson writes a class that is not public reflectively, handing its null fields to the codecs.
        HeadAgg empty = new HeadAgg();
        empty.setParentEO(new HiddenHead());
        // An empty body is written as an empty array.
        assertEquals("{\"head\":{\"amount\":null,\"id\":null,\"name\":null},\"body\":[]}", JSON.toJSONString(empty));
    }

    @Test
    void multiChildrenAggregateWritesBodyMapByTableCode() {
        HeadMultiAgg agg = new HeadMultiAgg();
        agg.setParentEO(head());
        agg.setTableEOs("sub", List.of(new Sub("s1", "sub")));
        String json = JSON.toJSONString(agg);
        // bodyMap lists line with an empty array although only sub was set.
        assertEquals("{\"head\":{\"amount\":12.50,\"id\":\"h1\",\"name\":null},\"bodyMap\":{\"line\":[],"
                + "\"sub\":[{\"id\":\"s1\",\"name\":\"sub\"}]}}", json);

        HeadMultiAgg back = JSON.parseObject(json, HeadMultiAgg.class);
        assertEquals("h1", back.<Head>getParentEO().getId());
        // The empty line list is read back as null, not as an empty list.
        assertNull(back.getTableEOs("line"));
        // The table code decides the class, so sub entries come back as Sub.
        assertInstanceOf(Sub.class, back.getTableEOs("sub").get(0));
        assertEquals("s1", back.<Sub>getTableEOs("sub").get(0).getId());
    }

    @Test
    void childSubWritesChildAndChildSubAndReadsThemBack() {
        LineSub sub = new LineSub();
        sub.setParentEO(new Line("l1", "line"));
        sub.setChildEOs(List.of(new Sub("s1", "a")));
        String json = JSON.toJSONString(sub);
        assertEquals("{\"child\":{\"id\":\"l1\",\"name\":\"line\"},\"childSub\":[{\"id\":\"s1\",\"name\":\"a\"}]}", json);
        LineSub back = JSON.parseObject(json, LineSub.class);
        assertEquals("line", ((Line) back.getParentEO()).getName());
        assertEquals("s1", ((Sub) back.getChildEOs().get(0)).getId());

        LineMultiSub multi = new LineMultiSub();
        multi.setParentEO(new Line("l1", "line"));
        multi.setTableEOs("sub", List.of(new Sub("s1", "a")));
        multi.setTableEOs("line", List.of(new Line("l2", "b")));
        json = JSON.toJSONString(multi);
        // Table codes are written in the order they were set: sub, then line.
        assertEquals("{\"child\":{\"id\":\"l1\",\"name\":\"line\"},\"childSubMap\":{\"sub\":[{\"id\":\"s1\",\"name\":\"a\"}],"
                + "\"line\":[{\"id\":\"l2\",\"name\":\"b\"}]}}", json);
        LineMultiSub multiBack = JSON.parseObject(json, LineMultiSub.class);
        List<BaseEO> subs = multiBack.getTableEOs("sub");
        assertInstanceOf(Sub.class, subs.get(0));
        assertEquals("l2", ((Line) multiBack.getTableEOs("line").get(0)).getId());
    }

    @Test
    void registeredBPDoubleIsAPlainNumber() {
        // Head alone leaves out its null name, and the codec writes amount as a bare number.
        assertEquals("{\"amount\":12.50,\"id\":\"h1\"}", JSON.toJSONString(head()));
        assertEquals(new BigDecimal("3.25"), JSON.parseObject("{\"amount\":3.25}", Head.class).getAmount().getValue());
        // A quoted number is parsed as well, giving 7.
        assertEquals(new BigDecimal("7"), JSON.parseObject("{\"amount\":\"7\"}", Head.class).getAmount().getValue());
        // A JSON null gives a null BPDouble, not one holding null.
        assertNull(JSON.parseObject("{\"amount\":null}", Head.class).getAmount());
    }
}
