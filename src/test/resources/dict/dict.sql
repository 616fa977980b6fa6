INSERT INTO blade_dict (code, dict_key, dict_value) VALUES ('sex', '1', '男');
INSERT INTO blade_dict (code, dict_key, dict_value) VALUES ('sex', '2', '女');
