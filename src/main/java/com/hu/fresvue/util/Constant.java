/*
 * Enumerates message keys for the interface's translated text: each constant holds one key string,
 * and text() passes the key it currently holds to I18N.get to fetch the string to show. The
 * constant names are only sequence numbers, so the key string is the only sign of which message a
 * constant stands for. Since setCode can reassign a key while the program runs, the text a
 * constant yields depends on the key it holds and on what I18N returns at the moment of the call.
 */
package com.hu.fresvue.util;

/**
 * 常量——国际化
 *
 */
public enum Constant {
    /**
     * Declaration order fixes ordinal() and the order of values(); inserting a constant mid-list
     * shifts every later ordinal, e.g. adding one before M2 moves M2 from ordinal 1 to 2.
     */
    M1("set_example"), M2("save_success"), M3("config_device"), M4("data_sign"), M5("look_log"), M6("remove_data"), M7("sys_set"),
    M8("data_analyze"), M9("real_monitor"), M10("locked"), M11("normal"),
    M12("sys_update_success"), M13("sys_update_success_desc"), M14("sys_update_fail"), M15("sys_update_fail_desc"),
    M16("sys_conn_success"), M17("sys_conn_success_desc"), M18("sys_conn_fail"), M19("sys_conn_fail_desc"),
    M20("sys_disconnect_fail"), M21("sys_disconnect_fail_desc"), M22("cfr_user_op_add"), M23("cfr_user_op_add_desc"),
    M24("cfr_user_op_edit"), M25("cfr_user_op_edit_desc"), M26("cfr_user_op_lock"), M27("cfr_user_op_lock_desc"),
    M28("cfr_user_op_un_lock"), M29("cfr_user_op_un_lock_desc"), M30("cfr_user_op_reset"), M31("cfr_user_op_reset_desc"),
    M32("login"), M33("login_desc"), M34("exit"), M35("exit_desc"), M36("cfr_sign_add_title"), M37("cfr_sign_add_title_desc"),
    M38("cfr_sign_op_edit"), M39("cfr_sign_op_edit_desc"), M40("cfr_sign_op_remove"), M41("cfr_sign_op_remove_desc"),
    M42("update_user_sign"), M43("update_user_auth"), M44("update_safe_case"), M45("update_sys_set"),M46("update_config_param"),
    M47("read_data"), M48("save_data"), M49("sign_data"),
    M50("import_data"), M51("remove_data_desc"), M52("fast_format"), M53("export_data"),
    M54("firmware_upgrade"), M55("update_note"), M56("update_note_desc"), M57("error"), M58("tip"), M59("op_fail"), M60("op_sure"),
    M61("un_start"), M62("run"), M63("stop"),
    M64("celsius"), M65("fahrenheit"), M66("manual"), M67("auto"), M68("device_single"), M69("device_total"), M70("read_fail"), M71("save_fail"),
    M72("unknown"), M73("param_error"), M74("config_file"), M75("save_config_file"), M76("load_config_file"), M77("save_img"),
    M78("png"), M79("temp"), M80("hump"), M81("forbidden"), M82("startup"), M83("cfr_user_add_type"), M84("cfr_sign_name_not_null"),
    M85("cfr_sign_user_exist"), M86("cfr_sign_select_one"), M87("cfr_start_up_user"), M88("cfr_start_up_fda"), M89("success"),
    M90("cfr_user_add_no_same"), M91("cfr_user_name_not_null"), M92("cfr_user_pass_not_null"), M93("cfr_user_invalid"), M94("cfr_user_after"),
    M95("cfr_user_pass_over"), M96("cfr_user_pass_fail_error"), M97("cfr_user_pass_error"), M98("cfr_role_add_type"),M99("cfr_role_select_one"),
    M100("cfr_role_type_name"), M101("cfr_user_add_position"), M102("cfr_user_add_select_type"), M103("cfr_user_update"),
    M104("cfr_user_init"), M105("cfr_user_op_select_one"), M106("cfr_user_op_new_pass"), M107("cfg_days"), M108("device_read_progress"),
    M109("device_read_finish"), M110("device_read_no_data"), M111("pre_history_local"), M112("pre_history_remote"), M113("pre_history_select_five"),
    M114("pre_history_month_one"), M115("pre_history_month_three"), M116("pre_history_month_six"), M117("pre_history_select_one"),
    M118("pre_history_remove"), M119("remove_fail"), M120("pre_history_note_one"), M121("pre_history_note_not_null"), M122("device_sign"),
    /**
     * The weekday keys M128 to M134 run Monday to Sunday in consecutive ordinals, so M128's
     * ordinal plus a day index from 0 to 6 reaches the matching constant.
     */
    M123("device_login_fail_over"), M124("chinese"), M125("set_op_save"), M126("clear"), M127("ok"), M128("mon"), M129("tue"), M130("wed"),
    M131("thu"), M132("fri"), M133("sat"), M134("sun"), M135("export_table"),
    M136("csv_file"), M137("export_finish"), M138("export_no"), M139("remove_file_fail"), M140("save_csv_file"), M141("csv_save"), M142("save_txt_file"),
    M143("txt_save"), M144("export_fail"), M145("cfg_minute"), M146("device_read_no_same"), M147("pre_filter_label"), M148("pre_pdf_to"),
    M149("pre_pdf_save"), M150("pre_pdf_file"), M151("pre_pdf_all"), M152("no_data"), M153("config_tip"), M154("cfg_tip1"), M155("cfg_tip2"),
    /**
     * Error keys are not contiguous: err1 to err12 sit at M162 to M173, while err13 and err14 come
     * later as M192 and M194, so an error number cannot be turned into its constant by a fixed
     * offset. The cfg_tip keys are split the same way.
     */
    M156("cfg_tip3"), M157("cfg_tip4"), M158("cfg_tip5"), M159("cfg_tip6"), M160("unknown_err"), M161("unknown_instruction"), M162("err1"),
    M163("err2"), M164("err3"), M165("err4"), M166("err5"),
    M167("err6"), M168("err7"), M169("err8"), M170("err9"), M171("err10"), M172("err11"), M173("err12"), M174("cfr_role1"), M175("cfr_role2"), M176("cfr_role3"),
    M177("edit"), M178("remove"), M179("cfr_sign_op_max"), M180("cfr_login_lock"), M181("cfg_tip7"), M182("cfg_tip8"), M183("cfr_un"), M184("sign_data_desc"),
    M185("stop_read"), M186("update_safe_case_desc"), M187("update_config_param_desc"), M188("read_data_desc"), M189("save_data_desc"), M190("export_data_desc"),
    M191("cfg_tip9"), M192("err13"), M193("all_type"), M194("err14"), M195("import_success"), M196("import_fail"), M197("cfg_hour"), M198("cfr_sign_review"),
    M199("cfr_sign_approve"), M200("from"), M201("from_to"), M202("cfg_interval"), M203("cfg_duration"), M204("cfg_unit"), M205("cfg_model"), M206("cfg_delay"),
    M207("cfg_time"), M208("cfg_desc"), M209("cfg_utc"), M210("cfg_stop"), M211("cfg_repeat"), M212("cfg_format"), M213("cfg_threshold"), M214("cfg_type"),
    M215("cfg_warm_delay"), M216("cfr_user_pass_length"), M217("cfr_user_pass_same"), M218("cfr_user_pass_order"), M219("cfr_user_update_pass"),
    /**
     * M224 and M225 hold the same keys as M221 and M222, so text() returns the same strings for
     * each pair.
     */
    M220("cfr_user_update_pass_desc"), M221("cfr_user_old_pass_not_null"), M222("cfr_user_old_pass_err"), M223("cfg_tip10"), M224("cfr_user_old_pass_not_null"),
    M225("cfr_user_old_pass_err")
    ;

    //常量值
    private String code;

    Constant(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }


    /**
     * Looks the key up again on every call instead of keeping a result, so a key changed through
     * setCode, or new I18N state, shows in the next result.
     */
    public String text() {
        return I18N.get(getCode());
    }
}
