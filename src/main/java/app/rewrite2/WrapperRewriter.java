/*
 * Rewrites calls by inserting a ScopedTerm that pairs a type expression from the context's owning
 * Root with an operand taken from the call. Methods are identified by raw name, a one-char
 * separator and descriptor, and looked up in two sets built once from the decoded data array:
 * singleNames governs single-argument calls and pairNames the others, through isTargetPair.
 * visitCall handles children first, so inner calls are rewritten before their parent is inspected,
 * and the resolver supplies operand types that decide, through TypeUtils.conversionKind and
 * Checks.ordinalOf, whether a rewrite happens.
 */
package app.rewrite2;

import eval.EvalResult;
import app.codec2.ConnectionState;
import codec2.Checks;
import app.types.MethodType;
import app.types.Attribute;
import app.types.TypeNode;
import app.types.TypeUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import ast.Terms;
import ast.Call;
import ast.Condition;
import ast.ContextVisitor;
import ast.ExprNode;
import ast.ExprResolver;
import ast.ConjunctionNode;
import ast.Group;
import ast.MapNode;
import ast.Node2;
import ast.Root;
import ast.ScopedTerm;
import ast.TypeKeys;
import ast.NotNode;
import ast.NamedGroupNode;
import ast.UnaryTerm;
import ast.WildcardTerm;

public class WrapperRewriter extends ContextVisitor<Void>
{
    /**
     * Resolves operand types for visitCall; apply may return null, and a result's type may also be
     * null, and either case blocks a rewrite.
     */
    public final ExprResolver resolver;

    /**
     * Filled once in the static block: each of six first parts joined to each of six second parts,
     * plus two standalone entries; duplicates collapse in the set, so it holds at most 38 strings.
     */
    public static final Set<String> pairNames;
    /**
     * Filled with eight decoded entries; visitCall looks up single-argument calls here.
     */
    public static final Set<String> singleNames;

    /**
     * Encoded source for every string the class builds; assigned at the start of the static block,
     * before any decode call reads it.
     */
    private static short[] data;

    public WrapperRewriter(ConnectionState connectionState)
    {
        super(connectionState);
        this.resolver = new ExprResolver(connectionState);
    }

    // Each char is the stored value XOR-ed with the given key.
    private static String decode(int i, int i2, int i3)
    {
        // Builds i2 - i chars from data[i] up to but not including data[i2], so decode(606, 607,
        // k) yields exactly one char.
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++)
        {
cArr[i4] = (char)(data[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    public final boolean isTargetPair(Node2 node)
    {
        // Non-Call nodes, Group.Empty instances, callees that are not NamedGroupNode and symbols
        // that are not MethodType all return false before any key string is built.
        if (!(node instanceof Call))
        {
            return false;
        }
        Call call = (Call) node;
        Objects.requireNonNull(call);
        if ((Object) call instanceof Group.Empty)
        {
            return false;
        }
        Node2 callee = call.getCallee();
        if (!(callee instanceof NamedGroupNode))
        {
            return false;
        }
        Attribute symbol = call.getValue(TypeKeys.CLASS_KEY);
        if (!(symbol instanceof MethodType))
        {
            return false;
        }
        // The key is raw name, one char decoded from entry 606, then descriptor; the lookup
        // compares exact strings, so it only hits entries built from the same parts and separator.
        return pairNames.contains(symbol.getRawName() + decode(606, 607, 3602) + symbol.getDescriptor());
    }

    @Override
    public Void visitCall(Call call, Void obj)
    {
        Void aVoid = (Void) obj;
        // Children are visited first, so nested calls are rewritten before this call's shape and
        // parent are examined.
        visitChildren(call, aVoid);
        // Single-argument calls through a NamedGroupNode take this branch; they never reach the
        // pairNames branch below, even if their key is in pairNames.
        if (call.getArgs().size() == 1 && call.getCallee() instanceof NamedGroupNode)
        {
Node2 parent = call.parent;
            // Used as a flag: 1 means the call's position allows a rewrite.
            int i = 0;
            // A call with no parent or a top-level parent is never rewritten.
            if (parent != null && !parent.isTopLevel())
            {
                if (parent instanceof MapNode)
                {
                    MapNode map = (MapNode) parent;
                    // Both map conditions must be concrete; a wildcard on either side leaves i at
                    // 0, and a MapNode parent never falls through to the else branch below.
                    if (!(map.getKeyCondition() instanceof WildcardTerm) && !(map.getValueCondition() instanceof WildcardTerm))
                    {
                        EvalResult apply = this.resolver.apply(map.getKeyCondition());
                        EvalResult apply2 = this.resolver.apply(map.getValueCondition());
                        // The side opposite the call decides: if the call is the key condition,
                        // the value type must be primitive, otherwise the key type must be.
                        // Example: a key call beside a value resolving to a primitive type sets i
                        // to 1; an unresolved side keeps it 0.
                        if (apply != null && apply2 != null && apply.type != null && apply2.type != null
                                && (call == map.getKeyCondition() ? apply2.type.isPrimitive() : apply.type.isPrimitive()))
                        {
i = 1;
                        }
                    }
                }
                else if (call.getTokenType() == Terms.RIGHT_KEY && parent instanceof NamedGroupNode && isTargetPair(parent.parent)
                        || call.getTokenType() != Terms.RIGHT_KEY && !(parent instanceof UnaryTerm) && !(parent instanceof ConjunctionNode) && !(parent instanceof NotNode))
                {
i = 1;
                }
            }
            if (i != 0)
            {
                // Only MethodType symbols continue.
                Attribute symbol = call.getValue(TypeKeys.CLASS_KEY);
                if (symbol instanceof MethodType)
                {
                    // Key layout is raw name, one char decoded from entry 607, then descriptor.
                    if (singleNames.contains(symbol.getRawName() + decode(607, 608, 6349) + symbol.getDescriptor()))
                    {
                        // The cast assumes the single argument is a Condition.
                        Condition node = call.getArgs().first();
                        // Without a resolved argument type the call is left as it is.
                        EvalResult apply3 = this.resolver.apply(node);
                        if (apply3 != null)
                        {
                            TypeNode argType = apply3.type;
                            if (argType != null)
                            {
                                TypeNode targetType = ((MethodType) symbol).getType();
                                // i4 is the raw conversion kind from the argument type to the
                                // method's type; only ordinals 1 to 4 from Checks.ordinalOf allow
                                // the rewrite.
                                int i4 = TypeUtils.conversionKind(targetType, argType);
                                int i5 = Checks.ordinalOf(i4);
                                if (((i5 == 1 || i5 == 2) || i5 == 3) || i5 == 4)
                                {
                                    // A context without an owning Root cannot build the type
                                    // expression, so nothing changes.
                                    Root root = this.context.getValue(TypeKeys.OWNER_KEY);
                                    if (root != null)
                                    {
                                        // When the raw kind i4 is 5 the type expression uses
                                        // TypeUtils.unboxedType of the target; every other
                                        // accepted kind uses the target type itself.
                                        TypeNode castType = i4 == 5 ? TypeUtils.unboxedType(targetType) : targetType;
                                        // The argument is detached before being placed inside the
                                        // new ScopedTerm, which takes the call's place; the call
                                        // ends detached.
                                        node.detach();
                                        call.insertBefore(new ScopedTerm(root.typeExpression(castType), node));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else if (isTargetPair(call))
        {
            Condition base = ((NamedGroupNode) call.getCallee()).getBase();
            MethodType methodType = (MethodType) call.getValue(TypeKeys.CLASS_KEY);
            Root root = this.context.getValue(TypeKeys.OWNER_KEY);
            // Here the conversion runs from the method's outer type to its own type, and ordinals
            // 0 to 2 allow the rewrite, a different range from the single-argument branch.
            int i2 = TypeUtils.conversionKind(methodType.getType(), methodType.getOuter());
            int i3 = Checks.ordinalOf(i2);
            if (root != null && ((i3 == 0 || i3 == 1) || i3 == 2))
            {
                // The base is detached first so it can be placed inside the new ScopedTerm,
                // inserted before the call with the method's type expression.
                base.detach();
                call.insertBefore(new ScopedTerm(root.typeExpression(methodType.getType()), base));
            }
        }
        return null;
    }

    static
    {
        // Fills the 608-entry table every decode call reads; it is stored in data before any
        // decode below runs.
        short[] sArr = new short[608];
        data = sArr;
        // Entries 0 to 90 form six slices, each decoded with its own key into strArr.
        sArr[0] = 7726;
        sArr[1] = 7717;
        sArr[2] = 7730;
        sArr[3] = 7717;
        sArr[4] = 7787;
        sArr[5] = 7720;
        sArr[6] = 7717;
        sArr[7] = 7722;
        sArr[8] = 7715;
        sArr[9] = 7787;
        sArr[10] = 7686;
        sArr[11] = 7741;
        sArr[12] = 7728;
        sArr[13] = 7713;
        sArr[14] = 8132;
        sArr[15] = 8143;
        sArr[16] = 8152;
        sArr[17] = 8143;
        sArr[18] = 8065;
        sArr[19] = 8130;
        sArr[20] = 8143;
        sArr[21] = 8128;
        sArr[22] = 8137;
        sArr[23] = 8065;
        sArr[24] = 8189;
        sArr[25] = 8134;
        sArr[26] = 8129;
        sArr[27] = 8156;
        sArr[28] = 8154;
        sArr[29] = 5311;
        sArr[30] = 5300;
        sArr[31] = 5283;
        sArr[32] = 5300;
        sArr[33] = 5370;
        sArr[34] = 5305;
        sArr[35] = 5300;
        sArr[36] = 5307;
        sArr[37] = 5298;
        sArr[38] = 5370;
        sArr[39] = 5276;
        sArr[40] = 5307;
        sArr[41] = 5281;
        sArr[42] = 5296;
        sArr[43] = 5298;
        sArr[44] = 5296;
        sArr[45] = 5287;
        sArr[46] = 5803;
        sArr[47] = 5792;
        sArr[48] = 5815;
        sArr[49] = 5792;
        sArr[50] = 5870;
        sArr[51] = 5805;
        sArr[52] = 5792;
        sArr[53] = 5807;
        sArr[54] = 5798;
        sArr[55] = 5870;
        sArr[56] = 5773;
        sArr[57] = 5806;
        sArr[58] = 5807;
        sArr[59] = 5798;
        sArr[60] = 6799;
        sArr[61] = 6788;
        sArr[62] = 6803;
        sArr[63] = 6788;
        sArr[64] = 6858;
        sArr[65] = 6793;
        sArr[66] = 6788;
        sArr[67] = 6795;
        sArr[68] = 6786;
        sArr[69] = 6858;
        sArr[70] = 6819;
        sArr[71] = 6793;
        sArr[72] = 6794;
        sArr[73] = 6788;
        sArr[74] = 6801;
        sArr[75] = 8012;
        sArr[76] = 8007;
        sArr[77] = 8016;
        sArr[78] = 8007;
        sArr[79] = 7945;
        sArr[80] = 8010;
        sArr[81] = 8007;
        sArr[82] = 8008;
        sArr[83] = 8001;
        sArr[84] = 7945;
        sArr[85] = 8034;
        sArr[86] = 8009;
        sArr[87] = 8019;
        sArr[88] = 8004;
        sArr[89] = 8010;
        sArr[90] = 8003;
        // Entries 91 to 171 form six slices for strArr2.
        sArr[91] = 7820;
        sArr[92] = 7831;
        sArr[93] = 7834;
        sArr[94] = 7819;
        sArr[95] = 7864;
        sArr[96] = 7823;
        sArr[97] = 7810;
        sArr[98] = 7835;
        sArr[99] = 7819;
        sArr[100] = 7892;
        sArr[101] = 7878;
        sArr[102] = 7879;
        sArr[103] = 7852;
        sArr[104] = 6840;
        sArr[105] = 6819;
        sArr[106] = 6820;
        sArr[107] = 6841;
        sArr[108] = 6847;
        sArr[109] = 6813;
        sArr[110] = 6826;
        sArr[111] = 6823;
        sArr[112] = 6846;
        sArr[113] = 6830;
        sArr[114] = 6897;
        sArr[115] = 6883;
        sArr[116] = 6882;
        sArr[117] = 6808;
        sArr[118] = 1022;
        sArr[119] = 1017;
        sArr[120] = 995;
        sArr[121] = 961;
        sArr[122] = 1014;
        sArr[123] = 1019;
        sArr[124] = 994;
        sArr[125] = 1010;
        sArr[126] = 941;
        sArr[127] = 959;
        sArr[128] = 958;
        sArr[129] = 990;
        sArr[130] = 5026;
        sArr[131] = 5025;
        sArr[132] = 5024;
        sArr[133] = 5033;
        sArr[134] = 5016;
        sArr[135] = 5039;
        sArr[136] = 5026;
        sArr[137] = 5051;
        sArr[138] = 5035;
        sArr[139] = 5108;
        sArr[140] = 5094;
        sArr[141] = 5095;
        sArr[142] = 4996;
        sArr[143] = 4241;
        sArr[144] = 4251;
        sArr[145] = 4248;
        sArr[146] = 4246;
        sArr[147] = 4227;
        sArr[148] = 4257;
        sArr[149] = 4246;
        sArr[150] = 4251;
        sArr[151] = 4226;
        sArr[152] = 4242;
        sArr[153] = 4301;
        sArr[154] = 4319;
        sArr[155] = 4318;
        sArr[156] = 4273;
        sArr[157] = 5103;
        sArr[158] = 5092;
        sArr[159] = 5118;
        sArr[160] = 5097;
        sArr[161] = 5095;
        sArr[162] = 5102;
        sArr[163] = 5085;
        sArr[164] = 5098;
        sArr[165] = 5095;
        sArr[166] = 5118;
        sArr[167] = 5102;
        sArr[168] = 5041;
        sArr[169] = 5027;
        sArr[170] = 5026;
        sArr[171] = 5071;
        // Entries 172 to 537 form eight slices for singleNames.
        sArr[172] = 4818;
        sArr[173] = 4825;
        sArr[174] = 4814;
        sArr[175] = 4825;
        sArr[176] = 4759;
        sArr[177] = 4820;
        sArr[178] = 4825;
        sArr[179] = 4822;
        sArr[180] = 4831;
        sArr[181] = 4759;
        sArr[182] = 4858;
        sArr[183] = 4823;
        sArr[184] = 4823;
        sArr[185] = 4820;
        sArr[186] = 4829;
        sArr[187] = 4825;
        sArr[188] = 4822;
        sArr[189] = 4758;
        sArr[190] = 4814;
        sArr[191] = 4825;
        sArr[192] = 4820;
        sArr[193] = 4813;
        sArr[194] = 4829;
        sArr[195] = 4855;
        sArr[196] = 4830;
        sArr[197] = 4738;
        sArr[198] = 4752;
        sArr[199] = 4834;
        sArr[200] = 4753;
        sArr[201] = 4852;
        sArr[202] = 4818;
        sArr[203] = 4825;
        sArr[204] = 4814;
        sArr[205] = 4825;
        sArr[206] = 4759;
        sArr[207] = 4820;
        sArr[208] = 4825;
        sArr[209] = 4822;
        sArr[210] = 4831;
        sArr[211] = 4759;
        sArr[212] = 4858;
        sArr[213] = 4823;
        sArr[214] = 4823;
        sArr[215] = 4820;
        sArr[216] = 4829;
        sArr[217] = 4825;
        sArr[218] = 4822;
        sArr[219] = 4739;
        sArr[220] = 4046;
        sArr[221] = 4037;
        sArr[222] = 4050;
        sArr[223] = 4037;
        sArr[224] = 3979;
        sArr[225] = 4040;
        sArr[226] = 4037;
        sArr[227] = 4042;
        sArr[228] = 4035;
        sArr[229] = 3979;
        sArr[230] = 4071;
        sArr[231] = 4044;
        sArr[232] = 4037;
        sArr[233] = 4054;
        sArr[234] = 4037;
        sArr[235] = 4039;
        sArr[236] = 4048;
        sArr[237] = 4033;
        sArr[238] = 4054;
        sArr[239] = 3978;
        sArr[240] = 4050;
        sArr[241] = 4037;
        sArr[242] = 4040;
        sArr[243] = 4049;
        sArr[244] = 4033;
        sArr[245] = 4075;
        sArr[246] = 4034;
        sArr[247] = 3998;
        sArr[248] = 3980;
        sArr[249] = 4071;
        sArr[250] = 3981;
        sArr[251] = 4072;
        sArr[252] = 4046;
        sArr[253] = 4037;
        sArr[254] = 4050;
        sArr[255] = 4037;
        sArr[256] = 3979;
        sArr[257] = 4040;
        sArr[258] = 4037;
        sArr[259] = 4042;
        sArr[260] = 4035;
        sArr[261] = 3979;
        sArr[262] = 4071;
        sArr[263] = 4044;
        sArr[264] = 4037;
        sArr[265] = 4054;
        sArr[266] = 4037;
        sArr[267] = 4039;
        sArr[268] = 4048;
        sArr[269] = 4033;
        sArr[270] = 4054;
        sArr[271] = 3999;
        sArr[272] = 3545;
        sArr[273] = 3538;
        sArr[274] = 3525;
        sArr[275] = 3538;
        sArr[276] = 3484;
        sArr[277] = 3551;
        sArr[278] = 3538;
        sArr[279] = 3549;
        sArr[280] = 3540;
        sArr[281] = 3484;
        sArr[282] = 3569;
        sArr[283] = 3530;
        sArr[284] = 3527;
        sArr[285] = 3542;
        sArr[286] = 3485;
        sArr[287] = 3525;
        sArr[288] = 3538;
        sArr[289] = 3551;
        sArr[290] = 3526;
        sArr[291] = 3542;
        sArr[292] = 3580;
        sArr[293] = 3541;
        sArr[294] = 3465;
        sArr[295] = 3483;
        sArr[296] = 3569;
        sArr[297] = 3482;
        sArr[298] = 3583;
        sArr[299] = 3545;
        sArr[300] = 3538;
        sArr[301] = 3525;
        sArr[302] = 3538;
        sArr[303] = 3484;
        sArr[304] = 3551;
        sArr[305] = 3538;
        sArr[306] = 3549;
        sArr[307] = 3540;
        sArr[308] = 3484;
        sArr[309] = 3569;
        sArr[310] = 3530;
        sArr[311] = 3527;
        sArr[312] = 3542;
        sArr[313] = 3464;
        sArr[314] = 3604;
        sArr[315] = 3615;
        sArr[316] = 3592;
        sArr[317] = 3615;
        sArr[318] = 3665;
        sArr[319] = 3602;
        sArr[320] = 3615;
        sArr[321] = 3600;
        sArr[322] = 3609;
        sArr[323] = 3665;
        sArr[324] = 3629;
        sArr[325] = 3606;
        sArr[326] = 3601;
        sArr[327] = 3596;
        sArr[328] = 3594;
        sArr[329] = 3664;
        sArr[330] = 3592;
        sArr[331] = 3615;
        sArr[332] = 3602;
        sArr[333] = 3595;
        sArr[334] = 3611;
        sArr[335] = 3633;
        sArr[336] = 3608;
        sArr[337] = 3652;
        sArr[338] = 3670;
        sArr[339] = 3629;
        sArr[340] = 3671;
        sArr[341] = 3634;
        sArr[342] = 3604;
        sArr[343] = 3615;
        sArr[344] = 3592;
        sArr[345] = 3615;
        sArr[346] = 3665;
        sArr[347] = 3602;
        sArr[348] = 3615;
        sArr[349] = 3600;
        sArr[350] = 3609;
        sArr[351] = 3665;
        sArr[352] = 3629;
        sArr[353] = 3606;
        sArr[354] = 3601;
        sArr[355] = 3596;
        sArr[356] = 3594;
        sArr[357] = 3653;
        sArr[358] = 11463;
        sArr[359] = 11468;
        sArr[360] = 11483;
        sArr[361] = 11468;
        sArr[362] = 11394;
        sArr[363] = 11457;
        sArr[364] = 11468;
        sArr[365] = 11459;
        sArr[366] = 11466;
        sArr[367] = 11394;
        sArr[368] = 11492;
        sArr[369] = 11459;
        sArr[370] = 11481;
        sArr[371] = 11464;
        sArr[372] = 11466;
        sArr[373] = 11464;
        sArr[374] = 11487;
        sArr[375] = 11395;
        sArr[376] = 11483;
        sArr[377] = 11468;
        sArr[378] = 11457;
        sArr[379] = 11480;
        sArr[380] = 11464;
        sArr[381] = 11490;
        sArr[382] = 11467;
        sArr[383] = 11415;
        sArr[384] = 11397;
        sArr[385] = 11492;
        sArr[386] = 11396;
        sArr[387] = 11489;
        sArr[388] = 11463;
        sArr[389] = 11468;
        sArr[390] = 11483;
        sArr[391] = 11468;
        sArr[392] = 11394;
        sArr[393] = 11457;
        sArr[394] = 11468;
        sArr[395] = 11459;
        sArr[396] = 11466;
        sArr[397] = 11394;
        sArr[398] = 11492;
        sArr[399] = 11459;
        sArr[400] = 11481;
        sArr[401] = 11464;
        sArr[402] = 11466;
        sArr[403] = 11464;
        sArr[404] = 11487;
        sArr[405] = 11414;
        sArr[406] = 6460;
        sArr[407] = 6455;
        sArr[408] = 6432;
        sArr[409] = 6455;
        sArr[410] = 6521;
        sArr[411] = 6458;
        sArr[412] = 6455;
        sArr[413] = 6456;
        sArr[414] = 6449;
        sArr[415] = 6521;
        sArr[416] = 6426;
        sArr[417] = 6457;
        sArr[418] = 6456;
        sArr[419] = 6449;
        sArr[420] = 6520;
        sArr[421] = 6432;
        sArr[422] = 6455;
        sArr[423] = 6458;
        sArr[424] = 6435;
        sArr[425] = 6451;
        sArr[426] = 6425;
        sArr[427] = 6448;
        sArr[428] = 6508;
        sArr[429] = 6526;
        sArr[430] = 6428;
        sArr[431] = 6527;
        sArr[432] = 6426;
        sArr[433] = 6460;
        sArr[434] = 6455;
        sArr[435] = 6432;
        sArr[436] = 6455;
        sArr[437] = 6521;
        sArr[438] = 6458;
        sArr[439] = 6455;
        sArr[440] = 6456;
        sArr[441] = 6449;
        sArr[442] = 6521;
        sArr[443] = 6426;
        sArr[444] = 6457;
        sArr[445] = 6456;
        sArr[446] = 6449;
        sArr[447] = 6509;
        sArr[448] = 4696;
        sArr[449] = 4691;
        sArr[450] = 4676;
        sArr[451] = 4691;
        sArr[452] = 4637;
        sArr[453] = 4702;
        sArr[454] = 4691;
        sArr[455] = 4700;
        sArr[456] = 4693;
        sArr[457] = 4637;
        sArr[458] = 4724;
        sArr[459] = 4702;
        sArr[460] = 4701;
        sArr[461] = 4691;
        sArr[462] = 4678;
        sArr[463] = 4636;
        sArr[464] = 4676;
        sArr[465] = 4691;
        sArr[466] = 4702;
        sArr[467] = 4679;
        sArr[468] = 4695;
        sArr[469] = 4733;
        sArr[470] = 4692;
        sArr[471] = 4616;
        sArr[472] = 4634;
        sArr[473] = 4724;
        sArr[474] = 4635;
        sArr[475] = 4734;
        sArr[476] = 4696;
        sArr[477] = 4691;
        sArr[478] = 4676;
        sArr[479] = 4691;
        sArr[480] = 4637;
        sArr[481] = 4702;
        sArr[482] = 4691;
        sArr[483] = 4700;
        sArr[484] = 4693;
        sArr[485] = 4637;
        sArr[486] = 4724;
        sArr[487] = 4702;
        sArr[488] = 4701;
        sArr[489] = 4691;
        sArr[490] = 4678;
        sArr[491] = 4617;
        sArr[492] = 7563;
        sArr[493] = 7552;
        sArr[494] = 7575;
        sArr[495] = 7552;
        sArr[496] = 7630;
        sArr[497] = 7565;
        sArr[498] = 7552;
        sArr[499] = 7567;
        sArr[500] = 7558;
        sArr[501] = 7630;
        sArr[502] = 7589;
        sArr[503] = 7566;
        sArr[504] = 7572;
        sArr[505] = 7555;
        sArr[506] = 7565;
        sArr[507] = 7556;
        sArr[508] = 7631;
        sArr[509] = 7575;
        sArr[510] = 7552;
        sArr[511] = 7565;
        sArr[512] = 7572;
        sArr[513] = 7556;
        sArr[514] = 7598;
        sArr[515] = 7559;
        sArr[516] = 7643;
        sArr[517] = 7625;
        sArr[518] = 7589;
        sArr[519] = 7624;
        sArr[520] = 7597;
        sArr[521] = 7563;
        sArr[522] = 7552;
        sArr[523] = 7575;
        sArr[524] = 7552;
        sArr[525] = 7630;
        sArr[526] = 7565;
        sArr[527] = 7552;
        sArr[528] = 7567;
        sArr[529] = 7558;
        sArr[530] = 7630;
        sArr[531] = 7589;
        sArr[532] = 7566;
        sArr[533] = 7572;
        sArr[534] = 7555;
        sArr[535] = 7565;
        sArr[536] = 7556;
        sArr[537] = 7642;
        // Entry 538 is the one-char separator placed between strArr and strArr2 parts.
        sArr[538] = 7659;
        // Entries 539 to 571 and 572 to 605 each decode to one standalone pairNames entry.
        sArr[539] = 664;
        sArr[540] = 659;
        sArr[541] = 644;
        sArr[542] = 659;
        sArr[543] = 733;
        sArr[544] = 670;
        sArr[545] = 659;
        sArr[546] = 668;
        sArr[547] = 661;
        sArr[548] = 733;
        sArr[549] = 689;
        sArr[550] = 666;
        sArr[551] = 659;
        sArr[552] = 640;
        sArr[553] = 659;
        sArr[554] = 657;
        sArr[555] = 646;
        sArr[556] = 663;
        sArr[557] = 640;
        sArr[558] = 732;
        sArr[559] = 657;
        sArr[560] = 666;
        sArr[561] = 659;
        sArr[562] = 640;
        sArr[563] = 676;
        sArr[564] = 659;
        sArr[565] = 670;
        sArr[566] = 647;
        sArr[567] = 663;
        sArr[568] = 712;
        sArr[569] = 730;
        sArr[570] = 731;
        sArr[571] = 689;
        sArr[572] = 10375;
        sArr[573] = 10380;
        sArr[574] = 10395;
        sArr[575] = 10380;
        sArr[576] = 10434;
        sArr[577] = 10369;
        sArr[578] = 10380;
        sArr[579] = 10371;
        sArr[580] = 10378;
        sArr[581] = 10434;
        sArr[582] = 10415;
        sArr[583] = 10370;
        sArr[584] = 10370;
        sArr[585] = 10369;
        sArr[586] = 10376;
        sArr[587] = 10380;
        sArr[588] = 10371;
        sArr[589] = 10435;
        sArr[590] = 10383;
        sArr[591] = 10370;
        sArr[592] = 10370;
        sArr[593] = 10369;
        sArr[594] = 10376;
        sArr[595] = 10380;
        sArr[596] = 10371;
        sArr[597] = 10427;
        sArr[598] = 10380;
        sArr[599] = 10369;
        sArr[600] = 10392;
        sArr[601] = 10376;
        sArr[602] = 10455;
        sArr[603] = 10437;
        sArr[604] = 10436;
        sArr[605] = 10423;
        // Entries 606 and 607 are the separators isTargetPair and visitCall insert between raw
        // name and descriptor.
        sArr[606] = 3624;
        sArr[607] = 6391;
        // Both sets are assigned before Collections.addAll and the loop fill them, so the fields
        // are non-null once class initialization completes.
        HashSet<String> hashSet = new HashSet<>();
        singleNames = hashSet;
        HashSet<String> hashSet2 = new HashSet<>();
        pairNames = hashSet2;
        // Slices are contiguous: each decode starts where the previous one ended, so changing one
        // slice's length shifts the indices of every later call.
        String[] strArr = {decode(0, 14, 7748), decode(14, 29, 8110), decode(29, 46, 5333), decode(46, 60, 5825), decode(60, 75, 6885), decode(75, 91, 7974)};
        String[] strArr2 = {decode(91, 104, 7918), decode(104, 118, 6859), decode(118, 130, 919), decode(130, 143, 5070), decode(143, 157, 4343), decode(157, 172, 5003)};
        Collections.addAll(hashSet, new String[]{decode(172, 220, 4792), decode(220, 272, 4004), decode(272, 314, 3507), decode(314, 358, 3710), decode(358, 406, 11437), decode(406, 448, 6486), decode(448, 492, 4658), decode(492, 538, 7649)});
        // Cross product: 6 first parts times 6 second parts adds 36 keys; the bound 6 must match
        // both array lengths.
        for (int i = 0; i < 6; i++)
        {
            String str = strArr[i];
            for (int i2 = 0; i2 < 6; i2++)
            {
                pairNames.add(str + decode(538, 539, 7621) + strArr2[i2]);
            }
        }
        // The two standalone keys are added after the cross product; HashSet drops any that repeat
        // an earlier key.
        pairNames.add(decode(539, 572, 754));
        pairNames.add(decode(572, 606, 10477));
    }
}
