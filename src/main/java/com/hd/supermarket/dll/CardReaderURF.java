package com.hd.supermarket.dll;

import com.hd.supermarket.common.App;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;

/**
 * URF  读卡dll
 */
public class CardReaderURF {

    /**
     * 操作模式： Auth_HKEY_A---- 0x00
     * Auth_HKEY_B---- 0x01
     * Auth_LKEY_A   ---- 0x40
     * Auth_LKEY_B ---- 0x41
     * *块号：密钥块地址（0~127）
     */

    public interface RF35dll extends Library {

        //读卡 dll 路径
        String filePath = App.DllConstant.READER_CARD_DLL_PATH;

        RF35dll INSTANCE = Native.loadLibrary(filePath, RF35dll.class);

        /**
         * rf_init:初始化串口,
         *
         * @param _Port     连接串口号（0 自动侦测串口，1 连接COM1 … 16  连接 COM16）
         * @param _BaudRate 串口波特率（取值范围 9600，19200，38400，57600，115200）
         * @return 连接串口标识符　icdev 如果串口初始化失败，将返回-1
         */
        int rf_init(int _Port, long _BaudRate);

        /**
         * rf_get_status:读取CPU工作状态或模块工作状态
         *
         * @param _icdev Icdev 为连接串口标识符
         * @param _Pr    _Pr  为读取操作参数，'0' 读取CPU工作状态，此时返回状态码与
         *               rf_request寻卡状态类似，和0x26 寻卡函数功能类似，'1' 读取模块工作状态
         * @return 操作结果码;0 为操作成功，否则操作失败，返回值为错误码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_get_status(int _icdev, String _Pr);


        /**
         * rf_beep:设置蜂鸣器长度
         *
         * @param _icdev 连接串口标识符
         * @param _Msec  取值范围从 0~255，蜂鸣时间= _Msec*10ms
         * @return (操作结果码): 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_beep(int _icdev, int _Msec);


        /**
         *  rf_load_key 加载密钥
         *
         * @param _icdev  连接串口标识符
         * @param _Mode  操作模式： Auth_HKEY_A---- 0x00
         *               Auth_HKEY_B---- 0x01
         *               Auth_LKEY_A   ---- 0x40
         *               Auth_LKEY_B ---- 0x41
         * @param _Secnr 密钥扇区地址（0~127）
         * @param _NKey  密钥（6 字节）
         * @return 操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_load_key(int _icdev, int _Mode, int _Secnr, String _NKey);

        /**
         * rf_load_key 从缓冲区加载密钥
         *
         * @param _icdev 连接串口标识符
         * @param _Mode  操作模式： Auth_HKEY_A---- 0x00
         *               Auth_HKEY_B---- 0x01
         *               Auth_LKEY_A   ---- 0x40
         *               Auth_LKEY_B ---- 0x41
         * @param _Secnr 密钥扇区地址（0~127）
         * @param _NKey  密钥（6 字节），用字节型数据存放的密钥数据
         * @return 操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_load_key(int _icdev, int _Mode, int _Secnr, byte _NKey[]);


        /**
         *  rf_load_key_hex加载密钥 (密钥以 Hex 形式存放在缓冲区中)
         *
         * @param _icdev 连接串口标识符
         * @param _Mode  操作模式： Auth_HKEY_A---- 0x00
         *               Auth_HKEY_B---- 0x01
         *               Auth_LKEY_A   ---- 0x40
         *               Auth_LKEY_B ---- 0x41
         * @param _Secnr 密钥扇区地址（0~127）
         * @param _NKey  Hex 形式的密钥
         * @return 操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_load_key_hex(int _icdev, int _Mode, int _Secnr, String _NKey);


        /**
         * rf_authentication_2验证卡密码
         *
         * @param _icdev 连接串口标识符
         * @param _Mode  操作模式： Auth_HKEY_A---- 0x00
         *               Auth_HKEY_B---- 0x01
         *               Auth_LKEY_A   ---- 0x40
         *               Auth_LKEY_B ---- 0x41
         * @param _KeyMode 使用的密钥操作模式：
         *                 使用高位密钥=0
         *                 使用低位密钥=1
         * @param _Secnr 密钥扇区地址（0~127）
         * @return 操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_authentication_2(int _icdev, Integer _Mode, Integer _KeyMode, Integer _Secnr);



        /**
         * rf_card 寻卡，得到卡序列号
         *
         * @param _icdev   连接串口标识符
         * @param _Mode    寻卡模式
         * @param _NSnr    当rf_card返回值为 0（即成功收到一张卡），返回读取到的卡号
         * @return 操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_card(int _icdev, int _Mode, LongByReference _NSnr);


        /**
         * rf_authentication(密码验证)
         *
         * @param _icdev   连接串口标识符
         * @param _Mode    操作模式：Auth_HKEY_A---- 0x00     Auth_HKEY_B---- 0x01    Auth_LKEY_A---- 0x40    Auth_LKEY_B ---- 0x41
         * @param _Secnr   密钥扇区地址（0~127）
         * @return 操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_authentication(int _icdev, int _Mode, int _Secnr);


        /**
         * rf_authentication_key验证卡密码
         *
         * @param _icdev  连接串口标识符
         * @param _Mode   操作模式： Auth_HKEY_A---- 0x00
         *                Auth_HKEY_B---- 0x01
         *                Auth_LKEY_A   ---- 0x40
         *                Auth_LKEY_B ---- 0x41
         * @param _Secnr  密钥扇区地址（0~127）
         * @param _NKey   要验证的密钥
         * @return  操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_authentication_key(int _icdev, int _Mode, int _Secnr, String _NKey);


        /**
         * 读取指定扇区的块数据
         *
         * @param _icdev  连接串口标识符
         *
         * @param _Mode   操作模式：Auth_HKEY_A---- 0x00   Auth_HKEY_B---- 0x01  Auth_LKEY_A ---- 0x40   Auth_LKEY_B ---- 0x41
         *
         * @param _Secnr  扇区地址（0~127）
         *
         * @param _length 读取长度
         *
         * @param _Data   将读出的数据放在该地址中，为字符型缓冲区首址
         *
         * @param _len    返回的数据长度
         *
         * @return 操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_HL_readhex(int _icdev, int _Mode, int _Secnr, int _length, byte[] _Data,LongByReference _len);

        /**
         * rf_read_hex 读取 地址内的数据
         *
         * @param _icdev 连接串口标识符
         *
         * @param _adr  块地址（0~127）
         *
         * @param _Data   字符型缓冲区首址,返回的数据
         *
         * @return 操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */

        int rf_read_hex(int _icdev, int _adr, byte[] _Data);


        /**
         * rf_read_hex 读取 地址内的数据
         *
         * @param _icdev 连接串口标识符
         *
         * @param _adr  块地址（0~127）
         *
         * @param _Data   字符型缓冲区首址,返回的数据
         *
         * @return 操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_read_hex(int _icdev, int _adr, Pointer _Data);


        /**
         * rf_write写入数据
         *
         * @param _icdev   连接串口标识符
         * @param _adr    块地址（0~127）
         * @param _Data   写入的数据
         * @return 操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_write(int _icdev, int _adr, String _Data);


        /**
         * rf_write_hex写入16进制数
         *
         * @param _icdev   连接串口标识符
         * @param _adr    块地址（0~127）
         * @param _Data   16进制数据
         * @return 操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_write_hex(int _icdev, int _adr, String _Data);

        /**
         * rf_check_write 写入数据并检查数据写入是否正确
         *
         * @param _icdev 连接串口标识符
         * @param _offset 读取数据前的等待时间，单位毫秒
         * @param _Mode 操作模式：
         *              Auth_HKEY_A---- 0x00
         *              Auth_HKEY_B---- 0x01
         *              Auth_LKEY_A   ---- 0x40
         *              Auth_LKEY_B ---- 0x41
         * @param _adr 块地址（0~127）
         * @param _Data 字符型缓冲区首址
         * @return 操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码，
         *  如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_check_write(int _icdev, long _offset, int _Mode, int _adr, String _Data);


        /**
         * rf_read读取块数据
         *
         * @param _icdev 连接串口标识符
         * @param _Adr  块地址
         * @param _Data 字符型缓冲区首址
         * @return 0 为操作成功，否则操作失败
         */
        int rf_read(int _icdev, int _Adr, byte[] _Data);


        /**
         * 一次性写入扇区内数据
         *
         * @param _icdev   连接串口标识符
         * @param _mode    操作模式：
         *                 Auth_HKEY_A---- 0x00
         *                 Auth_HKEY_B---- 0x01
         *                 Auth_LKEY_A   ---- 0x40
         *                 Auth_LKEY_B ---- 0x41
         *
         * @param _Secnr    扇区地址（0~127）
         *
         * @param _Len     写入数据缓冲区的长度
         *
         * @param _Data    写入的数据
         *
         * @return 操作结果码: 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_HL_writehex(int _icdev, int _mode, int _Secnr, LongByReference _Len,  byte[] _Data);

        /**
         * rf_reset 复位
         *
         * @param _icdev 连接串口标识符
         * @param _msec  复位时间
         * @return  0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_reset(int _icdev, int _msec);


        /**
         * rf_exit关闭串口,结束当前操作
         *
         * @param _icdev 连接串口标识符
         *
         * @return  0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_exit(int _icdev);


        /**
         *  rf_halt: 禁止当前卡
         *
         * @param _icdev 连接串口标识符
         *
         * @return  0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_halt(int _icdev);


        /**
         *  rf_request 获取 ATQ ，若已经有卡处于停止状态，可用 WAKEUP 方式将其唤醒
         *
         * @param _icdev 连接串口标识符
         * @param _Mode  寻卡模式
         * @param _TagType 获得 ATQ，存储在 2 字节的字符缓冲区中
         * @return 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_request(int _icdev, int _Mode, byte[] _TagType);

        /**
         * rf_anticoll 若当前工作区有多张卡，取回卡的序列号
         *
         * @param _icdev 连接串口标识符
         * @param _Bcnt 位计数器
         * @param _NSnr 返回的卡序列号
         * @return 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_anticoll(int _icdev, int _Bcnt, LongByReference _NSnr);


        /**
         * rf_select 选择卡，使其进入工作状态，并获取卡的容量
         *
         * @param _icdev 连接串口标识符
         * @param _NSnr   要选择的卡序列号
         * @param _Size   卡容量
         * @return 0 为操作成功，否则操作失败，返回值为错误代码， 如果返回值=51(0x33)，表示模块接收不到串口发送的命令数据
         */
        int rf_select(int _icdev, LongByReference _NSnr, byte[] _Size);

        /**
         * 读取卡块数据
         *
         * @param _icdev 连接串口标识符
         * @param adr 块地址
         * @return 状态码
         */
        int rf_read(int _icdev, int adr);


        /**
         * hex_a 十六进制转换为 ASCII
         *
         * @param in  需要转换的十六进制数
         * @param out 转换后的数组
         * @param len 十六进制数的长度
         */
        int hex_a(byte[] in, byte[] out, int len);

        /**
         * a_hex ASCII 转换为十六进制
         *
         * @param in  需要转换的字符
         * @param out 转换后的十六进制数
         * @param len 需要转换的长度
         */
        int a_hex(byte[] in, byte[] out, int len);
    }
}
